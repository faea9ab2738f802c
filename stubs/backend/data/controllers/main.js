var controller = {section: "3"};
