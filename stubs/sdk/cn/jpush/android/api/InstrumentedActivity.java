// Stand-in for the JPush SDK's InstrumentedActivity: a plain android.app.Activity,
// with no push instrumentation.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
