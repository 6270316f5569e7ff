/*
 * Builds a side-menu screen whose entries open the app's sections, with labels, visibility and
 * icon tint taken from stored settings. onCreate reads shared preferences into fields, and
 * onCreateView relies on them: hex drives the tint, phone fills the contact line, and
 * to_show_meetings decides the meetings entry. onCreateView then binds views, opens the database,
 * tints icons on API 23 and up, and renames or hides entries from the "menu_visibility" table
 * before attaching click handlers. Most handlers start an activity with a slide animation. Exit
 * wipes the local tables and static caches, then restarts at a login screen found by class name.
 */
package com.valnerix.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerix.AppStyleManager;
import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.ui.additionalServices.AdditionalServicesActivity;
import com.valnerix.ui.apps.AppsActivity;
import com.valnerix.ui.counters.CountersActivity;
import com.valnerix.ui.meetings.MeetingsActivity;
import com.valnerix.ui.news.NewsActivity;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.polls.QuestionsActivity;
import com.valnerix.ui.statement.CostActivity;
import com.valnerix.ui.statement.StatementActivity;
import com.valnerix.ui.webcams.WebcamsActivity;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.Utility;

public class MenuFragment extends Fragment {

    /**
     * Created in onCreateView from the stored hex color; read only by setColors to recolor
     * drawables.
     */
    private AppStyleManager appStyleManager;

    //region Layouts

    private LinearLayout layoutAdditionals;
    private LinearLayout layoutApps;
    private LinearLayout layoutWebcams;
    private LinearLayout layoutNews;
    private LinearLayout layoutMeetings;
    private LinearLayout layoutPolls;
    private LinearLayout layoutCounters;
    private LinearLayout layoutCost;
    private LinearLayout layoutOsv;
    /**
     * Its click handler logs the user out; see the handler in initListeners.
     */
    private LinearLayout layoutExit;
    private TextView tvWriteToTech;

    //endregion

    //region TextViews

    private TextView tvAdditionals;
    private TextView tvCounters;
    private TextView tvNews;
    private TextView tvWebcams;
    private TextView tvCost;
    private TextView tvOsv;
    private TextView tvPolls;
    private TextView tvApps;
    private TextView tvMeetings;
    private TextView tvExit;

    //endregion

    //region ImageViews

    private ImageView ivBackCircleRight;

    //endregion

    //region Strings

    private String login;
    /**
     * Each string here is filled from preferences in getParametersFromPrefs and is "" when its key
     * is absent.
     */
    private String password;
    private String idAccount;
    private String isCons;
    private String firebaseToken;
    private String fio;
    private String personalAccs;
    /**
     * ukPhone and phone are read from the same "phone" key, so they hold the same value; ukPhone
     * is displayed and phone builds the dial URI.
     */
    private String ukPhone;
    /**
     * Color hex digits without the leading '#', which setColors adds before parsing.
     */
    private String hex;
    private String phone;

    //endregion

    //region SharedPrefs

    private SharedPreferences sPref;

    //endregion

    //region DB

    private DB db;

    //endregion

    private boolean toShowMeetings;
    /**
     * Shows the contact phone; tapping it opens the dialer.
     */
    private TextView tvUkPhone;
    private TextView tvUkName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);

        getParametersFromPrefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        initViews(view);

        db = new DB(getActivity());
        db.open();

        appStyleManager = AppStyleManager.getInstance(getActivity(), hex);

        // setColors is annotated for API 23; on older devices icons and the tech-support text keep
        // their layout defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            setColors();

        // Only entries with a matching table row are renamed or hidden; all others keep their
        // layout text and visibility.
        getMenuSettingsFromDbAndFill();

        tvUkPhone.setText(ukPhone);
        tvUkName.setText(getActivity().getString(R.string.app_name));

        initListeners();

        // fillMenu has no case for layoutMeetings, so this preference alone controls it; with the
        // default false the entry is GONE.
        if (toShowMeetings)
            layoutMeetings.setVisibility(View.VISIBLE);
        else
            layoutMeetings.setVisibility(View.GONE);

        return view;
    }

    //region onClicks

    private void initListeners() {

        layoutNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), NewsActivity.class));
            }
        });

        tvUkPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in and places no call; with
                // an empty phone the URI is just "tel:".
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });

        tvWriteToTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TechSendActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

        layoutApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), AppsActivity.class));
            }
        });

        layoutPolls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), QuestionsActivity.class));
            }
        });

        layoutCounters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), CountersActivity.class));
            }
        });

        layoutOsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), StatementActivity.class));
            }
        });

        layoutMeetings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), MeetingsActivity.class));
            }
        });

        layoutCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CostActivity.class);

                // These two fixed extras are handed to CostActivity along with the intent.
                intent.putExtra("ls_to_choose", "main");
                intent.putExtra("debt_from_main", "-");

                startActivityFromMain(intent);
            }
        });

        layoutAdditionals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), AdditionalServicesActivity.class));
            }
        });

        layoutWebcams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityFromMain(new Intent(getActivity(), WebcamsActivity.class));
            }
        });

        layoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate DB instance is opened here so all tables can be cleared, along with
                // the two static collections in Utility.
                DB db = new DB(getActivity());
                db.open();
                db.clearAllTables();
                Utility.map.clear();
                Utility.updatedApps.clear();

                try {
                    // The target name is built as the value from
                    // ComponentsInitializer.loginActivity.getName() plus ".LoginActivity", so a
                    // name of "a.b" yields "a.b.LoginActivity".
                    String className = ComponentsInitializer.loginActivity.getName() + ".LoginActivity";

                    Intent intent = new Intent(getActivity(), Class.forName(className));
                    intent.putExtra("from_registration", false);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
                    // finishAffinity closes this activity and those below it in the task, so Back
                    // from the login screen does not return to this menu.
                    getActivity().finishAffinity();

                } catch (ClassNotFoundException e) {

                }
            }
        });


    }



    //endregion

    private void startActivityFromMain(Intent intent) {
        // Shared launcher for the menu entries: it starts the intent and then applies the same
        // slide-out and slide-in transition used elsewhere in this class.
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }

    /**
     * Walks every row of "menu_visibility": it converts "_id" and "menu_is_visible" to ints with
     * StringUtils and passes them, with "menu_name", to fillMenu.
     */
    private void getMenuSettingsFromDbAndFill() {

        Cursor cursor = db.getDataFromTable("menu_visibility");

        // moveToFirst returns false for an empty table, so nothing changes and only the close
        // below runs.
        if (cursor.moveToFirst()) {
            do {
                String menuId = cursor.getString(cursor.getColumnIndex("_id"));
                String menuVisibility = cursor.getString(cursor.getColumnIndex("menu_is_visible"));
                int id = StringUtils.convertStringToInteger(menuId);
                int visibility = StringUtils.convertStringToInteger(menuVisibility);
                String menuName = cursor.getString(cursor.getColumnIndex("menu_name"));
                fillMenu(id, menuName, visibility);

            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    //region Methods for fill menu

    private void fillMenu(int id, String name, int visibility) {
        // Maps a table id to an entry: 1 news, 3 apps, 4 polls, 5 counters, 6 osv, 7 cost, 8
        // webcams, 9 additionals; other ids are ignored. For example, the row ("5", "Meters", "0")
        // sets tvCounters to "Meters" and hides layoutCounters.
        switch (id) {
            case 1:
                setMenuNameAndVisibility(layoutNews, tvNews, name, visibility);
                break;
            case 3:
                setMenuNameAndVisibility(layoutApps, tvApps, name, visibility);
                break;
            case 4:
                setMenuNameAndVisibility(layoutPolls, tvPolls, name, visibility);
                break;
            case 5:
                setMenuNameAndVisibility(layoutCounters, tvCounters, name, visibility);
                break;
            case 7:
                setMenuNameAndVisibility(layoutCost, tvCost, name, visibility);
                break;
            case 6:
                setMenuNameAndVisibility(layoutOsv, tvOsv, name, visibility);
                break;
            case 9:
                setMenuNameAndVisibility(layoutAdditionals, tvAdditionals, name, visibility);
                break;
            case 8:
                setMenuNameAndVisibility(layoutWebcams, tvWebcams, name, visibility);
                break;
        }
    }

    /**
     * The label is set even when the entry ends up hidden. Only 0 hides the layout; any other
     * value leaves its current visibility unchanged, so this never shows an entry that is already
     * GONE.
     */
    private void setMenuNameAndVisibility(@NonNull View menuLayout, @NonNull TextView textView, String text, int visibility) {
        textView.setText(text);
        if (visibility == 0)
            menuLayout.setVisibility(View.GONE);
    }

    //endregion

    private void getParametersFromPrefs() {
        // Reads every setting at once; string keys default to "" and to_show_meetings defaults to
        // false.
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        idAccount = sPref.getString("id_account_push", "");
        isCons = sPref.getString("isCons_push", "");
        firebaseToken = sPref.getString("token_firebase", "");
        fio = sPref.getString("_fio_", "");
        personalAccs = sPref.getString("personalAccounts_pref", "");
        ukPhone = sPref.getString("phone", "");
        // setColors needs a value that Color.parseColor accepts once '#' is added, such as
        // "1E88E5"; otherwise parseColor throws IllegalArgumentException.
        hex = sPref.getString("hex_color", "");
        phone = sPref.getString("phone", "");
        toShowMeetings = sPref.getBoolean("to_show_meetings", false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void setColors() {
        tvWriteToTech.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design), null, null, null);
        tvAdditionals.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_adds), null, null, null);
        tvCost.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_cost), null, null, null);
        tvOsv.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_osv), null, null, null);
        tvCounters.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_counters), null, null, null);
        tvWebcams.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_webcams), null, null, null);
        tvNews.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_news), null, null, null);
        tvExit.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_exit), null, null, null);
        tvMeetings.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_meetings), null, null, null);
        tvPolls.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_polls), null, null, null);
        tvApps.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_menu_apps), null, null, null);

        ivBackCircleRight.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));

        // Prefixes '#' to the stored digits, so "1E88E5" is parsed as "#1E88E5".
        tvWriteToTech.setTextColor(Color.parseColor("#" + hex));
    }

    //region InitViews

    private void initViews(View view) {
        // Every id here must exist in fragment_menu; otherwise findViewById returns null and later
        // calls on that field throw NullPointerException.
        tvUkPhone = view.findViewById(R.id.tv_menu_client_phone);
        tvUkName = view.findViewById(R.id.tv_menu_client_title);
        tvWriteToTech = view.findViewById(R.id.tv_menu_client_tech);

        ivBackCircleRight = view.findViewById(R.id.iv_main_back_circle_right);

        tvAdditionals = view.findViewById(R.id.tv_menu_additionals);
        tvCounters = view.findViewById(R.id.tv_menu_counters);
        tvApps = view.findViewById(R.id.tv_menu_apps);
        tvPolls = view.findViewById(R.id.tv_menu_polls);
        tvNews = view.findViewById(R.id.tv_menu_news);
        tvWebcams = view.findViewById(R.id.tv_menu_webcams);
        tvMeetings = view.findViewById(R.id.tv_menu_meetings);
        tvOsv = view.findViewById(R.id.tv_menu_osv);
        tvCost = view.findViewById(R.id.tv_menu_cost);
        tvExit = view.findViewById(R.id.tv_menu_exit);

        layoutAdditionals = view.findViewById(R.id.layout_menu_additionals);
        layoutApps = view.findViewById(R.id.layout_menu_apps);
        layoutWebcams = view.findViewById(R.id.layout_menu_webcams);
        layoutNews = view.findViewById(R.id.layout_menu_news);
        layoutMeetings = view.findViewById(R.id.layout_menu_meetings);
        layoutPolls = view.findViewById(R.id.layout_menu_polls);
        layoutCounters = view.findViewById(R.id.layout_menu_counters);
        layoutCost = view.findViewById(R.id.layout_menu_cost);
        layoutOsv = view.findViewById(R.id.layout_menu_osv);
        layoutExit = view.findViewById(R.id.layout_menu_exit);
    }


    //endregion
}
