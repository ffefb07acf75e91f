package com.evlanix.shaiwei;

import com.evlanix.shaiwei.gui.page.LoginPage;

import org.junit.Test;

public class LaunchTest extends AppTestCase {
    @Test
    public void nobodyLoggedInShowsTheLoginPage() {
        launch();
        idleUntil("login page", () -> page() instanceof LoginPage);
    }

    @Test
    public void logsInThroughTheLoginPage() {
        launchLoggedIn(new User(newPhone(), "secret1"));
    }
}
