// The page's side of the app's bridge. window.gameWrapper sends the page's messages to the app
// (window._gameWrapper) and hands the app's ad results back to the page's callbacks.
// The app sets admobEnabled when AdMob is on, and insetBottom to the height of its banner.
window.gameWrapper = {
    admobEnabled: false,
    insetBottom: 0,
    _callbacks: {},

    // Sends {name, data} to the app. For an ad message, callback(error, result) is called
    // once, when the app answers for data.unit_id.
    postMessage: function (name, data, callback) {
        data = data || {};
        if (callback) {
            this._callbacks[data.unit_id] = callback;
        }
        window._gameWrapper.postMessage(JSON.stringify({name: name, data: data}));
    },

    _handleCallback: function (unitId, error, result) {
        var callback = this._callbacks[unitId];
        delete this._callbacks[unitId];
        if (callback) {
            callback(error, result);
        }
    }
};
