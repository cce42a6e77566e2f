#!/usr/bin/env bash
# Unpacks the AARs that Maven lists in target/aars-*.txt: their classes go on the class path
# (test-only ones on the test class path), their resources go through Debian's aapt with the app's
# into the app's R and target/resources.ap_, and each library package gets an R of its own.
set -euo pipefail
cd "$(dirname "$0")"
t=target
r=$t/generated-sources/r
rm -rf $t/aar $r
mkdir -p $t/aar/r $t/classes $t/test-classes/com/android/tools $r

aars() { { tr ':' '\n' < "$1"; echo; } | grep '\.aar$' || true; }

unpack() {
    local d=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
}

res=(-S src/main/res)
for a in $(aars $t/aars-runtime.txt); do
    unpack "$a" $t/classes
    d=$t/aar/$(basename "$a" .aar)
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
        cat "$d/R.txt" >> "$t/aar/r/$pkg"
    fi
done
for a in $(aars $t/aars-test.txt); do
    if ! grep -qF "$a" $t/aars-runtime.txt; then unpack "$a" $t/test-classes; fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
    -J $r --output-text-symbols $t -F $t/resources.ap_

# Each library's R, with the ids that aapt gave the app; symbols that the app lacks are dropped
for f in $t/aar/r/*; do
    pkg=$(basename "$f")
    mkdir -p "$r/${pkg//.//}"
    sort -u "$f" | sort -s -k2,2 | awk -v pkg="$pkg" '
        NR == FNR { k = $2 " " $3; sub(/^[^ ]+ [^ ]+ [^ ]+ /, ""); v[k] = $0; next }
        FNR == 1 { print "package " pkg ";\n\npublic final class R {" }
        !(($2 " " $3) in v) { next }
        $2 != type { if (type) print "    }"; type = $2; print "    public static final class " type " {" }
        { print "        public static final " $1 " " $3 " = " v[$2 " " $3] ";" }
        END { if (type) print "    }"; print "}" }' $t/R.txt - > "$r/${pkg//.//}/R.java"
done

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.velsavio.diep.io
PROPS
