/*
 * Site settings and media hooks for the cast script that follows (main.js).
 *   host           the host key these scripts are for ('*' = any site),
 *   videoSelector  where the page's video elements are,
 *   live           live streams: no progress bar on the controls.
 */
var _mt_site = {host: 'taijutv.com', videoSelector: 'video', live: false};

/*
 * Calls onMedia(element) when a page starts playing a media element; with hookCreate (the script
 * running inside a frame of the page) also when a video or audio element created by the page's
 * scripts has loaded its metadata.
 */
function _mt_wrapMedia(w, onMedia, hookCreate) {
    try {
        var proto = w.HTMLMediaElement && w.HTMLMediaElement.prototype;
        if (!proto || proto._mt_wrapped) {
            return;
        }
        proto._mt_wrapped = true;
        var play = proto.play;
        proto.play = function () {
            try {
                onMedia(this);
            } catch (e) {
            }
            return play.apply(this, arguments);
        };
        if (hookCreate) {
            var d = w.document;
            var create = d.createElement;
            d.createElement = function (name) {
                var el = create.apply(this, arguments);
                if (/^(video|audio)$/i.test(String(name))) {
                    el.addEventListener('loadedmetadata', function () {
                        onMedia(el);
                    });
                }
                return el;
            };
        }
    } catch (e) {
    }
}
