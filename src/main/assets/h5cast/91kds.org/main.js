/*
 * Cast script: finds the page's video, reports it to the app and shows the cast controls over it.
 * It runs in the app's root page (the page's document is %document% = _mt_getMainDoc()) and, served
 * as motou://video_control_js, inside the page's frames (%document% = document, messages through
 * alert). The app fills %controlVariables% (sizes of the control template for a
 * containerWidth x containerHeight video), %playingControlHtmlTpl% (the control template) and
 * %deviceName% (the TV).
 *
 * Messages to the app (_mt_js_callback):
 *   {event:'gotTitle', title, desc}                     the page's title and description,
 *   {event:'videoSrcChanged', playUrl, referer, cookie} the address the video plays,
 *   {event:'videoResized', x, y, w, h}                  where the video is and its size,
 *   {event:'left'|'right'|'dpadCenter'|'up'|'down'|'stop'|'snapshot'}  the controls pressed.
 * From the app: _mt_changeStatus(status[, position, duration]) and _mt_showControl(html, status,
 * position, duration) (control.js); status 1 starting, 2 playing, 3 paused, 4 not casting.
 */
(function () {
    var win = window;
    if (win._mt_main_seq === _mt_request_seq) {
        return;
    }
    win._mt_main_seq = _mt_request_seq;

    var STATUS_STARTPLAY = 1;
    var STATUS_PLAYING = 2;
    var STATUS_PAUSE = 3;

    var inFrame = typeof win._mt_getMainDoc !== 'function';
    var controlVars = %controlVariables%;
    var controlTpl = '%playingControlHtmlTpl%';
    var deviceName = "%deviceName%";
    var site = win._mt_site || {};

    var state = {
        video: null,
        src: null,
        size: null,
        title: null,
        desc: null,
        status: 4,
        position: 0,
        duration: 0,
        html: null,
        shownHtml: null,
        shownEl: null,
        injected: []
    };

    function doc() {
        return %document%;
    }

    function post(msg) {
        msg.seq = _mt_request_seq;
        _mt_js_callback(msg);
    }

    function casting() {
        return state.status === STATUS_STARTPLAY || state.status === STATUS_PLAYING
            || state.status === STATUS_PAUSE;
    }

    /* the address the TV can play: http(s) only (blob: and data: sources stay on the phone) */
    function playUrlOf(v) {
        var s = v.currentSrc || v.src || v.getAttribute('src');
        if (!s) {
            var source = v.querySelector('source[src]');
            s = source ? source.src : null;
        }
        return s && /^https?:/i.test(s) ? s : null;
    }

    /* the largest video with a playable address */
    function findVideo(d) {
        var list = d.querySelectorAll(site.videoSelector || 'video');
        var best = null;
        var bestArea = -1;
        for (var i = 0; i < list.length; i++) {
            var r = list[i].getBoundingClientRect();
            var area = r.width * r.height;
            if (playUrlOf(list[i]) && area > bestArea) {
                best = list[i];
                bestArea = area;
            }
        }
        return best;
    }

    function reportTitle(d) {
        var title = d.title || '';
        var meta = d.querySelector('meta[name="description"]');
        var desc = meta ? (meta.getAttribute('content') || '') : '';
        if (title !== state.title || desc !== state.desc) {
            state.title = title;
            state.desc = desc;
            post({event: 'gotTitle', title: title, desc: desc});
        }
    }

    function onMedia(v) {
        if (casting() && v && !v.paused) {
            setTimeout(function () {
                v.pause();
            }, 0);
        }
        setTimeout(check, 0);
    }

    /* frames of the page get this script as motou://video_control_js */
    function injectFrames(d) {
        var frames = d.getElementsByTagName('iframe');
        for (var i = 0; i < frames.length; i++) {
            try {
                var fd = frames[i].contentDocument;
                if (!fd || !fd.documentElement || fd.readyState === 'loading'
                        || state.injected.indexOf(fd) >= 0) {
                    continue;
                }
                state.injected.push(fd);
                var s = fd.createElement('script');
                s.src = 'motou://video_control_js';
                (fd.head || fd.documentElement).appendChild(s);
            } catch (e) {
                // a frame the root page may not reach
            }
        }
    }

    function check() {
        var d = doc();
        if (!d || !d.documentElement) {
            return;
        }
        if (!inFrame) {
            reportTitle(d);
            injectFrames(d);
        }
        _mt_wrapMedia(d.defaultView || win, onMedia, inFrame);
        var v = findVideo(d);
        if (!v) {
            return;
        }
        if (v !== state.video) {
            state.video = v;
            state.size = null;
            v.addEventListener('loadedmetadata', check);
            v.addEventListener('play', function () {
                onMedia(v);
            });
        }
        var src = playUrlOf(v);
        if (src !== state.src) {
            state.src = src;
            var cookie = '';
            try {
                cookie = d.cookie;
            } catch (e) {
                cookie = '';
            }
            post({event: 'videoSrcChanged', playUrl: src, referer: d.location.href, cookie: cookie});
        }
        var r = v.getBoundingClientRect();
        var w = Math.round(r.width);
        var h = Math.round(r.height);
        if (w > 0 && h > 0 && (!state.size || state.size.w !== w || state.size.h !== h)) {
            state.size = {w: w, h: h};
            post({event: 'videoResized', x: Math.round(r.left), y: Math.round(r.top), w: w, h: h});
        }
        placeControl();
    }

    /* the control template sized for a w x h video, as the app sizes it */
    function buildHtml(w, h) {
        var cw = controlVars.containerWidth || 0;
        var ch = controlVars.containerHeight || 0;
        w = w || 1;
        h = h || 1;
        var sx = cw / w;
        var sy = ch / h;
        var scale = sx >= sy ? sx : sy;
        var html = controlTpl;
        for (var key in controlVars) {
            if (!controlVars.hasOwnProperty(key)) {
                continue;
            }
            var value;
            if (key === 'containerWidth') {
                value = w;
            } else if (key === 'containerHeight') {
                value = h;
            } else {
                value = Math.floor(controlVars[key] / scale);
            }
            html = html.split('%' + key + '%').join(String(value));
        }
        return html;
    }

    function all(root, name) {
        return root.querySelectorAll('[data-mt="' + name + '"]');
    }

    function setText(root, name, text) {
        var list = all(root, name);
        for (var i = 0; i < list.length; i++) {
            list[i].textContent = text;
        }
    }

    function setShown(root, name, shown, display) {
        var list = all(root, name);
        for (var i = 0; i < list.length; i++) {
            list[i].style.display = shown ? (display || 'block') : 'none';
        }
    }

    function timeText(sec) {
        sec = Math.max(0, Math.floor(sec || 0));
        var h = Math.floor(sec / 3600);
        var m = Math.floor(sec % 3600 / 60);
        var s = sec % 60;
        var mm = (m < 10 ? '0' : '') + m;
        var ss = (s < 10 ? '0' : '') + s;
        return (h > 0 ? h + ':' : '') + mm + ':' + ss;
    }

    function statusText() {
        if (state.status === STATUS_STARTPLAY) {
            return '正在连接 ' + deviceName;
        } else if (state.status === STATUS_PLAYING) {
            return '正在 ' + deviceName + ' 上播放';
        }
        return '已暂停';
    }

    function onControlClick(e) {
        var root = e.currentTarget;
        var t = e.target;
        var name = null;
        while (t && t !== root) {
            name = t.getAttribute ? t.getAttribute('data-mt-event') : null;
            if (name) {
                break;
            }
            t = t.parentNode;
        }
        if (!name) {
            return;
        }
        e.stopPropagation();
        e.preventDefault();
        if (name === 'more') {
            var volume = all(root, 'volume');
            var shown = volume.length && volume[0].style.display !== 'none';
            setShown(root, 'volume', !shown, 'flex');
        } else {
            post({event: name});
        }
    }

    function controlRoot(d) {
        var el = d.getElementById('_mt_control_root');
        if (!el) {
            el = d.createElement('div');
            el.id = '_mt_control_root';
            el.style.cssText = 'position:absolute;z-index:2147483647;overflow:hidden;display:none;';
            el.addEventListener('click', onControlClick, true);
            (d.body || d.documentElement).appendChild(el);
        }
        return el;
    }

    function placeControl() {
        var v = state.video;
        if (!v) {
            return;
        }
        var d = v.ownerDocument;
        var el = controlRoot(d);
        if (!casting()) {
            el.style.display = 'none';
            return;
        }
        var r = v.getBoundingClientRect();
        var view = d.defaultView || win;
        el.style.left = (r.left + (view.pageXOffset || 0)) + 'px';
        el.style.top = (r.top + (view.pageYOffset || 0)) + 'px';
        el.style.width = r.width + 'px';
        el.style.height = r.height + 'px';
        var html = state.html || buildHtml(Math.round(r.width), Math.round(r.height));
        if (html !== state.shownHtml || el !== state.shownEl) {
            el.innerHTML = html;
            state.shownHtml = html;
            state.shownEl = el;
        }
        el.style.display = 'block';

        setShown(el, 'startplay', state.status === STATUS_STARTPLAY, 'flex');
        setShown(el, 'playing', state.status !== STATUS_STARTPLAY);
        setText(el, 'title', state.title || d.title || '');
        setText(el, 'status', statusText());
        var centers = all(el, 'dpadcenter');
        for (var i = 0; i < centers.length; i++) {
            var img = centers[i].getAttribute(state.status === STATUS_PLAYING ? 'data-pause' : 'data-play');
            centers[i].style.backgroundImage = 'url(' + img + ')';
        }
        var withProgress = !site.live && state.duration > 0;
        setShown(el, 'progress', withProgress, 'flex');
        if (withProgress) {
            var bars = all(el, 'bar');
            var percent = Math.min(100, Math.max(0, state.position * 100 / state.duration));
            for (var j = 0; j < bars.length; j++) {
                bars[j].style.width = percent + '%';
            }
            setText(el, 'time', timeText(state.position) + ' / ' + timeText(state.duration));
        }
    }

    /* the root page passes the app's calls on to the page's frames */
    function forward(msg) {
        if (inFrame) {
            return;
        }
        var d = doc();
        if (!d) {
            return;
        }
        msg.title = state.title;
        var frames = d.getElementsByTagName('iframe');
        for (var i = 0; i < frames.length; i++) {
            try {
                frames[i].contentWindow.postMessage({_mt: msg}, '*');
            } catch (e) {
                // gone meanwhile
            }
        }
    }

    function changeStatus(status, position, duration) {
        state.status = status;
        if (typeof position === 'number') {
            state.position = position;
            state.duration = duration || 0;
        }
        if (casting() && state.video && !state.video.paused) {
            state.video.pause();
        }
        placeControl();
    }

    win._mt_changeStatus = function (status, position, duration) {
        changeStatus(status, position, duration);
        forward({type: 'status', status: status, position: position, duration: duration});
    };

    win._mt_showControl = function (html, status, position, duration) {
        state.html = html || null;
        changeStatus(status, position, duration);
        forward({type: 'control', html: html, status: status, position: position, duration: duration});
    };

    win._mt_mainDocReady = check;

    if (inFrame) {
        win.addEventListener('message', function (e) {
            var msg = e.data && e.data._mt;
            if (!msg) {
                return;
            }
            if (msg.title) {
                state.title = msg.title;
            }
            if (msg.type === 'control') {
                state.html = msg.html || null;
            }
            changeStatus(msg.status, msg.position, msg.duration);
        });
    }

    check();
    setInterval(check, 1000);
})();
