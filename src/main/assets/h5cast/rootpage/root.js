/*
 * Root page script. The app loads rootpage/root.html and evaluates this script in it, with
 * %realLocation% replaced by the address of the page to show. The page is loaded into a frame that
 * fills the root page; the app's messages go through _mt_js_callback (window.MotouApp.postMessage):
 *   {event:'locationChange', location}  the frame navigated to another address (the app loads it),
 *   {event:'onPageLoad'}                 the page has loaded,
 *   {event:'windowTitle', windowTitle}   the page's title (sent again when it changes).
 * _mt_getMainDoc() gives the page's document to the cast script (main.js) that follows.
 */
var _mt_real_location = "%realLocation%";
var _mt_frame;

function _mt_getMainDoc() {
    try {
        return _mt_frame ? _mt_frame.contentDocument : null;
    } catch (e) {
        return null;
    }
}

(function () {
    if (_mt_frame) {
        // evaluated again in the same root page: the frame is already there
        return;
    }
    var lastTitle = null;

    function noSlash(u) {
        return u && u.charAt(u.length - 1) === '/' ? u.substring(0, u.length - 1) : u;
    }

    function frameHref() {
        try {
            return _mt_frame.contentWindow.location.href;
        } catch (e) {
            return null;
        }
    }

    function reportTitle() {
        var d = _mt_getMainDoc();
        var t = null;
        try {
            t = d ? d.title : null;
        } catch (e) {
            t = null;
        }
        if (t && t !== lastTitle) {
            lastTitle = t;
            document.title = t;
            _mt_js_callback({event: 'windowTitle', windowTitle: t});
        }
    }

    function onFrameLoad() {
        var href = frameHref();
        if (href && href !== 'about:blank' && noSlash(href) !== noSlash(_mt_real_location)) {
            // the app reloads the root page with the new address
            _mt_js_callback({event: 'locationChange', location: href});
            return;
        }
        _mt_js_callback({event: 'onPageLoad'});
        reportTitle();
        if (typeof window._mt_mainDocReady === 'function') {
            window._mt_mainDocReady();
        }
    }

    _mt_frame = document.createElement('iframe');
    _mt_frame.id = '_mt_frame';
    _mt_frame.setAttribute('allowfullscreen', 'true');
    _mt_frame.addEventListener('load', onFrameLoad);
    _mt_frame.src = _mt_real_location;
    document.body.appendChild(_mt_frame);
    setInterval(reportTitle, 1000);
})();
