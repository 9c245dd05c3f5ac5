import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void bootsThroughPressFiveAndSoundQuestionToMainMenu() throws Exception {
        Emu.start();
        assertEquals(11, Emu.screen());
        Emu.press('5');
        assertEquals(10, Emu.screen());
        Emu.press(Emu.FIRE);
        assertEquals(0, Emu.screen());
        assertEquals(1, HG.getOption(0));
    }
}
