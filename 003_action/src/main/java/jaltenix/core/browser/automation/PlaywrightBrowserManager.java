/*
 * createPlaywright starts the driver with the browser download turned off, and launch opens the
 * configured executable on that instance. The path is read from the environment on every launch
 * call.
 */
package jaltenix.core.browser.automation;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Playwright;

import java.nio.file.Path;
import java.util.Map;

/**
 * Starts Playwright and launches the installed browser whose path the environment variable
 * BROWSER_EXECUTABLE_PATH gives (default /usr/bin/chromium). Playwright downloads no browser.
 */
public final class PlaywrightBrowserManager {

    public static final String BROWSER_PATH_ENV = "BROWSER_EXECUTABLE_PATH";

    public enum BrowserEnum {
        CHROMIUM
    }

    private PlaywrightBrowserManager() {
    }

    public static Playwright createPlaywright() {
        // PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD goes into the Playwright driver's environment so that
        // it does not fetch its bundled browsers.
        return Playwright.create(new Playwright.CreateOptions().setEnv(Map.of("PLAYWRIGHT_SKIP_BROWSER_DOWNLOAD", "1")));
    }

    public static Browser launch(Playwright pPlaywright, BrowserEnum pBrowser, boolean pHeadless) {
        String path = System.getenv(BROWSER_PATH_ENV);
        BrowserType.LaunchOptions options = new BrowserType.LaunchOptions()
                .setHeadless(pHeadless)
                .setExecutablePath(Path.of(path == null || path.isEmpty() ? "/usr/bin/chromium" : path));
        // The switch expression must cover every BrowserEnum constant, so adding a constant fails
        // to compile until a case is added here.
        return switch (pBrowser) {
            case CHROMIUM -> pPlaywright.chromium().launch(options);
        };
    }
}
