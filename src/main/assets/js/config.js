window.appConfig = {platform: 'android', baseUrl: 'http://127.0.0.1:18080/'};
