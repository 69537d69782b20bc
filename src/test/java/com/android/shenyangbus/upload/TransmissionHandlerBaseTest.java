/*
 * Checks TransmissionHandlerBase.action() through Probe, a subclass that logs each callback and
 * sets the done, cancel and error state from inside onStart. callbackOrder maps each outcome of
 * onStart to the callback that follows it before onFinish. flagsAreResetAroundAction checks the
 * running and cancel flags after a run, including when onFinish throws.
 */
package com.android.shenyangbus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** The order action() calls back in, which UploadFileHandlerImpl turns into SendBbsActivity's success or failure. */
public class TransmissionHandlerBaseTest {

    /** Records its callbacks; onStart answers status and marks what it is told. */
    static class Probe extends TransmissionHandlerBase {
        /**
         * The log read back by run(), joined with ", ".
         */
        final List<String> calls = new ArrayList<>();
        int status;
        /**
         * done and cancel reach the base class only inside onStart, so these fields set before
         * run() take effect, while setCancel() called before run() is dropped. failStart and
         * failFinish make the matching callback throw.
         */
        boolean done, cancel, failStart, failFinish;

        Probe(int status, boolean done) {
            this.status = status;
            this.done = done;
        }

        protected int onStart() {
            calls.add("start");
            if (failStart) {
                throw new IllegalStateException();
            }
            setDone(done);
            setCancel(cancel);
            // Every run that gets this far sets the same error text, so a non-zero status reports
            // "no answer".
            setError("no answer");
            return status;
        }

        protected int onDone() {
            calls.add("done");
            return 0;
        }

        protected int onError(int errno, String err) {
            calls.add("error " + errno + " " + err);
            return 0;
        }

        protected int onCancel() {
            calls.add("cancel");
            return 0;
        }

        protected int onFinish() {
            // Logs isRunning() so the tests see the running flag is still true while onFinish
            // runs.
            calls.add("finish " + isRunning());
            if (failFinish) {
                throw new IllegalStateException();
            }
            return 0;
        }

        String run() throws Throwable {
            action();
            return String.join(", ", calls);
        }
    }

    @Test
    public void callbackOrder() throws Throwable {
        // Status 0 with done gives onDone; 0 without done gives nothing between start and finish;
        // -1 gives onError with that status and text; cancel wins over done; a throwing onStart
        // gives error -1 with a null text, since it throws before setError.
        assertEquals("start, done, finish true", new Probe(0, true).run());
        assertEquals("start, finish true", new Probe(0, false).run());
        assertEquals("start, error -1 no answer, finish true", new Probe(-1, true).run());
        Probe cancelled = new Probe(0, true);
        cancelled.cancel = true;
        assertEquals("start, cancel, finish true", cancelled.run());
        Probe broken = new Probe(0, true);
        broken.failStart = true;
        assertEquals("start, error -1 null, finish true", broken.run());
    }

    @Test
    public void flagsAreResetAroundAction() throws Throwable {
        // a cancel asked for before the action starts is dropped (SendBbsActivity.onDestroy sets it)
        Probe early = new Probe(0, true);
        // Set before action(); the log then shows done rather than cancel, so action() cleared it.
        early.setCancel(true);
        assertEquals("start, done, finish true", early.run());
        assertFalse(early.isRunning() || early.isCancel());

        Probe cancelled = new Probe(0, true);
        cancelled.cancel = true;
        cancelled.run();
        assertFalse(cancelled.isRunning() || cancelled.isCancel());

        Probe broken = new Probe(0, true);
        broken.failFinish = true;
        // When onFinish throws, the exception leaves action() and isRunning() stays true, so the
        // running flag is reset only after onFinish returns.
        try {
            broken.action();
            fail("onFinish's exception should reach the pool");
        } catch (IllegalStateException e) {
            assertTrue(broken.isRunning());
        }
    }
}
