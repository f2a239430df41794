/*
 * Runs the example program with standard output captured and checks its lines about the registered
 * trader entity and wand. Then it reads the two config files from the shared game folder and
 * checks a few written default values and one comment line.
 */
package de.peldedor.traders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import example.TraderExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startPrintsTheRegisteredContentAndWritesBothConfigFiles() throws Exception {
        // TestGame.host() boots the shared host if no host is running yet, so the config path
        // belongs to that game folder.
        Path config = TestGame.host().gameDir.resolve("config");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            TraderExample.main(new String[0]);
        } finally {
            // Restored in finally so that even a failing run leaves later tests printing to the
            // real output.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("entity kobasetraders:trader: registered, attributes: yes"), text);
        assertTrue(text.contains("item kobasetraders:trader_wand: registered, stack size 1, rarity UNCOMMON, "
                + "creative tab minecraft:tools_and_utilities"), text);

        String server = Files.readString(config.resolve("kobasetraders-server.properties"));
        String client = Files.readString(config.resolve("kobasetraders-client.properties"));
        // Besides the defaults, the server file must carry the comment text written for
        // limits.maxTrades.
        assertTrue(server.contains("permissions.edit=CREATIVE") && server.contains("limits.maxTrades=32")
                && server.contains("# Most trades one trader may have."), server);
        assertTrue(client.contains("display.nameRange=24") && client.contains("editor.autoRotate=true"), client);
    }
}
