// 替身：远程推送服务（极光推送）的InstrumentedActivity，只是普通的Activity；这里无法投递推送。
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
