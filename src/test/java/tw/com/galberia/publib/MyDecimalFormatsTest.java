/*
 * Checks the shared MyDecimalFormats formatters. round() must keep only the decimals its pattern
 * shows, and a percent pattern keeps two more because of its ×100 multiplier. getMinDiffVal() must
 * give one unit of the last shown digit, and toStr() must apply grouping and integer padding.
 */
package tw.com.galberia.publib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a formatter needs no app start
public class MyDecimalFormatsTest {
    private final MyDecimalFormats f = MyDecimalFormats.getInst();

    @Test
    public void roundKeepsOnlyTheDigitsTheFormatShows() {
        assertEquals(0.0, f.df_4D.round(0.0000001), 0);
        assertEquals(0.3, f.df_4D.round(0.1 + 0.2), 0);
        assertEquals(1.24, f.df_2D.round(1.235), 0);      // HALF_EVEN on the exact binary value
        // 0.350249 × 100 = 35.0249, which rounds to 35.02 and so to 0.3502.
        assertEquals(0.3502, f.df_P_2D.round(0.350249), 0); // the % multiplier adds two digits
    }

    @Test
    public void minDiffAndTextFollowThePattern() {
        assertEquals(0.01, f.df_2D.getMinDiffVal(), 1e-12);
        assertEquals(0.001, f.df_P_1D.getMinDiffVal(), 1e-12);
        assertEquals(1.0, f.df_0D_G.getMinDiffVal(), 0);
        assertEquals("1,234.3", f.df_4D_G.toStr(1234.3));
        assertEquals("03", f.df_2IF_0D.toStr(3));
    }
}
