/* Page side of the JS bridge. Injected after every page with its lines joined, so no line comments. */
(function () {
    if (window.WeixinJSBridge && window.tsAppHostJSBridge) {
        return;
    }
    var serial = 0;
    var handlers = {};
    var send = function (name, params, handler) {
        serial = serial + 1;
        handlers[serial] = handler;
        var message = JSON.stringify({name: name, params: params || {}, version: '1.0', serial: serial});
        if (window.appHostTransmitter) {
            window.appHostTransmitter.invoke(message);
        } else {
            prompt('js://invoke?' + encodeURIComponent(message));
        }
        return serial;
    };
    /* A handler is a function taking every reply, or an object of functions keyed by reply type. */
    var reply = function (id, key, result) {
        var h = handlers[id];
        var f = typeof h === 'function' ? h : (h ? h[key] : null);
        if (typeof f === 'function') {
            f(result);
        }
    };
    window.WeixinJSBridge = {
        invoke: function (name, params, callback) {
            return send(name, params, callback);
        },
        onInvokeResult: function (id, result) {
            reply(id, 'callback', result);
        },
        onInvokeEvent: function (id, result) {
            reply(id, 'callback', result);
        }
    };
    /* handler: a function, or {callback, success, cancel, finish, click, ...}; "callback" takes plain results. */
    window.tsAppHostJSBridge = {
        invoke: function (name, params, handler) {
            return send(name, params, handler);
        },
        onInvokeResult: function (id, result, functionName) {
            reply(id, functionName || 'callback', result);
        },
        onSuccessResult: function (id, result) {
            reply(id, 'success', result);
        },
        onCancelResult: function (id, result) {
            reply(id, 'cancel', result);
        }
    };
})();
