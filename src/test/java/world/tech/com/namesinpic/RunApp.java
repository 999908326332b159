/*
 * Prints the launched app's main screen as text. Tab labels are printed with the selected one in
 * brackets, then every letter row, then how many recent pictures the server returned.
 */
package world.tech.com.namesinpic;

import static world.tech.com.namesinpic.Screens.list;
import static world.tech.com.namesinpic.Screens.page;
import static world.tech.com.namesinpic.Screens.waitFor;

import android.app.ActionBar;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's run of the app (not part of the test suite): starts it under Robolectric from its
 * launcher activity, against the server stand-in already running on this machine, and prints what
 * the main screen shows. -Dlanguage=en saves English as the letters' language first.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void mainScreen() {
        // The property is written to the preference before launch, because the activity reads the
        // language when it is created.
        String language = System.getProperty("language");
        if (language != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("current_language", language).commit();
        }
        NamesInPicActivity main = Screens.launch();
        ActionBar bar = main.getActionBar();
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Brackets mark the tab at the selected navigation index.
            tabs.append(i == bar.getSelectedNavigationIndex() ? " [" : " ")
                    .append(((TextView) bar.getTabAt(i).getCustomView()).getText())
                    .append(i == bar.getSelectedNavigationIndex() ? "]" : "");
        }
        System.out.println(tabs);

        RecyclerView letters = list(page(main, 0));
        System.out.println("Letters (" + letters.getAdapter().getItemCount() + "):");
        for (int i = 0; i < letters.getAdapter().getItemCount(); i++) {
            // Rows are created and bound directly through the adapter rather than read from
            // laid-out children. This prints every letter, including those a screen would leave
            // out of view.
            RecyclerView.ViewHolder row = letters.getAdapter().createViewHolder(letters, 0);
            letters.getAdapter().bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.txt_letter)).getText()
                    + "  " + ((TextView) row.itemView.findViewById(R.id.alphabeticTv)).getText());
        }

        RecyclerView recent = list(page(main, 1));
        // The recent page loads asynchronously, so the count is read only once an adapter is set,
        // within 10 seconds.
        waitFor(10, () -> recent.getAdapter() != null);
        System.out.println("Recent: " + recent.getAdapter().getItemCount() + " pictures from "
                + main.getString(R.string.baseURL));
    }
}
