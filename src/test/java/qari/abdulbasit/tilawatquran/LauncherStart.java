package qari.abdulbasit.tilawatquran;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start under Robolectric, its host here: does the launcher's part by asking the
 * package manager for the MAIN/LAUNCHER activities, starts each and prints what its screen shows.
 * Run by the README's start command; the test run leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0)) {
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type,
					new Intent(launcher).setClassName(info.activityInfo.packageName, info.activityInfo.name))
					.setup().get();
			System.out.println("== " + info.loadLabel(activity.getPackageManager()) + " (" + type.getSimpleName() + ")");
			print(activity.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int position = 0; position < list.getCount(); position++) {
				print(list.getAdapter().getView(position, null, list));
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int child = 0; child < group.getChildCount(); child++) {
				print(group.getChildAt(child));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
	}
}
