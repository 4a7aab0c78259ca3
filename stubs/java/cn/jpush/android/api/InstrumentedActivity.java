// 替身：极光推送SDK（外部SDK，这里无法获得）的InstrumentedActivity，只是普通的Activity。
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
