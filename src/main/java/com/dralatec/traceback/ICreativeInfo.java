package com.dralatec.traceback;

import java.util.List;

import org.json.JSONObject;

/**
 * Collects the creative details of an ad. Assets can be added
 * individually or as lists.
 */

public interface ICreativeInfo {

    /**
     * Pass a destination URL of the creative.
     *
     * @param url Url of the Creative Info
     */
    void addDestUrl(final String url);

    /**
     * Pass a list of destination URLs of the creative.
     *
     * @param urlList Urls of the Creative Info
     */
    void addDestUrlList(final List<String> urlList);

    /**
     * Pass an icon URL of the creative.
     *
     * @param iconUrl Icon URL of the Creative Info
     */
    void addIconUrl(final String iconUrl);

    /**
     * Pass a list of icon URLs of the creative.
     *
     * @param iconUrlList Icon URLs of the Creative Info
     */
    void addIconUrlList(final List<String> iconUrlList);

    /**
     * Pass the type of the creative.
     *
     * @param creativeType Type of the Creative Info
     */
    void setCreativeType(Advertising.CreativeType creativeType);

    /**
     * Pass a URL for an image asset.
     *
     * @param imageUrl Image URL of the Creative Info
     */
    void addImageUrl(final String imageUrl);

    /**
     * Pass a list of image asset URLs.
     *
     * @param imageUrlList Image URLs of the Creative Info
     */
    void addImageUrlList(final List<String> imageUrlList);

    /**
     * Pass a URL for a video asset.
     *
     * @param videoUrl Video URL of the Creative Info
     */
    void addVideoUrl(final String videoUrl);

    /**
     * Pass a list of video asset URLs.
     *
     * @param videoUrlList Video URLs of the Creative Info
     */
    void addVideoUrlList(final List<String> videoUrlList);

    /**
     * Pass a source URL.
     *
     * @param sourceUrl Source URL of the Creative Info
     */
    void addSourceUrl(final String sourceUrl);

    /**
     * Pass a list of source URLs.
     *
     * @param sourceUrlList Source URLs of the Creative Info
     */
    void addSourceUrlList(final List<String> sourceUrlList);

    /**
     * Pass an end card image URL.
     *
     * @param endCardImageUrl End card Image URL of the Creative Info
     */
    void addEndCardImageUrl(final String endCardImageUrl);

    /**
     * Pass a list of end card image URLs.
     *
     * @param endCardImageUrlList End card Image URLs of the Creative Info
     */
    void addEndCardImageUrlList(final List<String> endCardImageUrlList);

    /**
     * Pass a final URL of the creative.
     *
     * @param finalUrl Final URL of the Creative Info
     */
    void addFinalUrl(final String finalUrl);

    /**
     * Pass a list of final URLs of the creative.
     *
     * @param finalUrlList Final URLs of the Creative Info
     */
    void addFinalUrlList(final List<String> finalUrlList);

    /**
     * Return the collected data as a JSONObject.
     *
     * @return JSONObject
     */
    JSONObject toJSONObject();

}
