window.gameVersion = "1.0.0";
