document.title = "About";
