(function () {
    if (window.WebViewJavascriptBridge) return;
    var handlers = {}, callbacks = {}, uid = 0;
    function send(message) {
        AndroidBridge.send(JSON.stringify(message));
    }
    window.WebViewJavascriptBridge = {
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) {
                message.callbackId = 'js_' + (++uid);
                callbacks[message.callbackId] = callback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) callback(message.responseData);
                return;
            }
            var respond = function (data) {
                if (message.callbackId) send({responseId: message.callbackId, responseData: data});
            };
            var handler = handlers[message.handlerName];
            if (handler) handler(message.data, respond); else respond();
        }
    };
    document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();
