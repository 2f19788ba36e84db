package tw.com.galberia.mymoneylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import tw.com.galberia.mymoneylog.model.PwdChecker;
import tw.com.galberia.mymoneylog.model.dao.DataAccess;

/** The password lock: PwdChecker (through App's activity callbacks) and ActivityChkPwd. */
@RunWith(RobolectricTestRunner.class)
public class PasswordCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** PwdChecker is a process-wide singleton bound to the first App; each test has its own App. */
    @Before
    @After
    public void forgetChecker() throws Exception {
        Field inst = PwdChecker.class.getDeclaredField("inst");
        inst.setAccessible(true);
        inst.set(null, null);
    }

    @Test
    public void passwordAskedAtStartAndAfterTheReLockDelay() throws Exception {
        DataAccess.setConfig_USER_PWD(app, "1234");
        DataAccess.setConfig_PWD_PTCN_BUFFER_TIME(app, 0); // the shortest re-lock delay, 10 s
        ActivityController<ActivityMultiPage> main = Robolectric.buildActivity(ActivityMultiPage.class).setup();
        AsUser.settle();

        // opening the app asks; a wrong password keeps the lock, the right one lets the user in
        ActivityController<ActivityChkPwd> chk = chkPwdStarted(main);
        EditText pwd = chk.get().findViewById(R.id.activity_chk_pwd_et_pwd);
        pwd.setText("0000");
        AsUser.click(chk.get().findViewById(R.id.activity_chk_pwd_btn_ok));
        assertEquals(app.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        assertFalse(chk.get().isFinishing());
        assertEquals("", pwd.getText().toString());
        pwd.setText("1234");
        AsUser.click(chk.get().findViewById(R.id.activity_chk_pwd_btn_ok));
        assertTrue(chk.get().isFinishing());
        chk.pause().stop();
        main.resume();
        assertNull(startedChkPwd());

        // back within the delay: still open; back after it: asked again
        main.pause().stop();
        main.restart().resume();
        assertNull(startedChkPwd());
        main.pause().stop();
        Thread.sleep(10_500);
        main.restart().resume();
        chk = chkPwdStarted(main);

        // back on the password screen closes the app: the next screen to show finishes itself
        chk.get().onBackPressed();
        assertTrue(chk.get().isFinishing());
        assertTrue(PwdChecker.getInst(app).isNeedEndAppIfChkPwdCancel());
        chk.pause().stop();
        main.resume();
        assertTrue(main.get().isFinishing());
        assertFalse(PwdChecker.getInst(app).isNeedEndAppIfChkPwdCancel());
    }

    /** The password screen the app asked for, opened over the main screen as the system does. */
    private ActivityController<ActivityChkPwd> chkPwdStarted(ActivityController<ActivityMultiPage> main) throws Exception {
        Intent intent = startedChkPwd();
        assertNotNull("ActivityChkPwd not started", intent);
        main.pause();
        ActivityController<ActivityChkPwd> chk = Robolectric.buildActivity(ActivityChkPwd.class, intent).setup();
        AsUser.settle();
        return chk;
    }

    private Intent startedChkPwd() {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ActivityChkPwd.class.getName())) found = i;
        }
        return found;
    }
}
