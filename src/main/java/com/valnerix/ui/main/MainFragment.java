/*
 * Builds the main dashboard screen. It reads the account settings from shared preferences and
 * shows the personal accounts list, all merged counter readings, and up to two entries each of
 * news, polls, applications, webcams, additional services and bills, all read from the local
 * database. The menu_visibility table sets the is*CvShown flags once per view, and each of the
 * seven section loaders checks its flag before doing any work. Pull-to-refresh runs every server
 * fetch in turn on one background thread, and most fetches clear their table before parsing into
 * it. A message to the main-thread handler then reloads the sections. Account removal and bill
 * download also run off the main thread and report back through the same handler's message codes,
 * which drive toasts, reloads, permission requests and opening the downloaded file.
 */
package com.valnerix.ui.main;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.valnerix.AppStyleManager;
import com.valnerix.ComponentsInitializer;
import com.valnerix.DB;
import com.valnerix.R;
import com.valnerix.Server;
import com.valnerix.data.AppItem;
import com.valnerix.data.Bill;
import com.valnerix.data.CounterMytishi;
import com.valnerix.data.Ls;
import com.valnerix.data.New;
import com.valnerix.data.Poll;
import com.valnerix.data.Webcam;
import com.valnerix.parsers.AdditionalsParser;
import com.valnerix.parsers.AppsParser;
import com.valnerix.parsers.BillsPdfParser;
import com.valnerix.parsers.CountersParser;
import com.valnerix.parsers.LsParser;
import com.valnerix.parsers.NewsParser;
import com.valnerix.parsers.OsvParser;
import com.valnerix.parsers.PollsParser;
import com.valnerix.parsers.WebcamsParser;
import com.valnerix.ui.additionalServices.AdditionalService;
import com.valnerix.ui.additionalServices.AdditionalServicesActivity;
import com.valnerix.ui.apps.AddApplicationActivity;
import com.valnerix.ui.apps.AppsActivity;
import com.valnerix.ui.counters.AddCounterValueActivity;
import com.valnerix.ui.counters.CounterMytishiActivity;
import com.valnerix.ui.counters.CountersActivity;
import com.valnerix.ui.counters.OnCounterMytishiClickListener;
import com.valnerix.ui.main.adapters.AdditionalsAdapterNewDesign;
import com.valnerix.ui.main.adapters.AppsAdapterNewDesign;
import com.valnerix.ui.main.adapters.CountersAdapterNewDesign;
import com.valnerix.ui.main.adapters.LsAdapter;
import com.valnerix.ui.main.adapters.NewsAdapterNewDesign;
import com.valnerix.ui.main.adapters.PollsAdapterNewDesign;
import com.valnerix.ui.main.adapters.WebcamsAdapterNewDesign;
import com.valnerix.ui.news.NewsActivity;
import com.valnerix.ui.others.AddPersonalAccountActivity;
import com.valnerix.ui.others.OnLsDeleteListener;
import com.valnerix.ui.others.TechSendActivity;
import com.valnerix.ui.polls.QuestionsActivity;
import com.valnerix.ui.statement.BillsAdapterNewDesign;
import com.valnerix.ui.statement.HistoryOsvActivity;
import com.valnerix.ui.statement.OnPdfClickListener;
import com.valnerix.ui.statement.StatementActivity;
import com.valnerix.ui.webcams.WebcamsActivity;
import com.valnerix.utils.ConnectionUtils;
import com.valnerix.utils.CounterValueExtractor;
import com.valnerix.utils.DateUtils;
import com.valnerix.utils.DialogCreator;
import com.valnerix.utils.Downloader;
import com.valnerix.utils.FileUtils;
import com.valnerix.utils.Logger;
import com.valnerix.utils.PermissionChecker;
import com.valnerix.utils.StringUtils;
import com.valnerix.utils.ToastUtils;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.NativeImageAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Three adapter callbacks land here: LsAdapter receives this fragment as the delete listener,
 * CountersAdapterNewDesign as the counter listener (select and add), and BillsAdapterNewDesign as
 * the bill-opening listener. Positions and links come back from those adapters into the lists and
 * fields held below.
 */
public class MainFragment extends Fragment implements
        OnLsDeleteListener,
        OnCounterMytishiClickListener,
        OnPdfClickListener {

    private Server server;
    private SharedPreferences sPref;
    /**
     * Created in onCreateView with the no-argument constructor, so it is bound to the main
     * thread's looper and handleMessage runs there. Worker threads post codes 0, 1, 3 and 20 to
     * it, and openPdfBill posts 11.
     */
    private Handler handler;
    /**
     * Copied from shared preferences in onCreate. login and password go with most server requests,
     * and hex is a color string without its leading "#"; it is prefixed with "#" at every use, so
     * it must be RRGGBB or AARRGGBB digits for Color.parseColor.
     */
    private String login, password, idAccount, isCons, firebaseToken,
            fio, personalAccs, hex, canGiveCounts, start_day, end_day,
            ukPhone;

    /**
     * Chooses the ad network, but only when toShowAd is true. A value of 2 loads a Yandex native
     * banner and 3 loads a Google banner. The default 1, and any other value, load no ad.
     */
    private int adsType;
    private boolean toShowAd;

    /**
     * Only fillMenu sets these, from menu_visibility rows. If a section's id has no row, its flag
     * stays false and its database loader returns at once, so the card stays as the layout defines
     * it.
     */
    private boolean isNewsCvShown, isCountersCvShown, isPollsCvShown,
            isAppsCvShown, isAddsCvShown, isWebcamCvShown, isBillsCvShown;

    /**
     * ls is the account picked for unlinking. pdfBillFilename and currentBillLink carry one bill
     * download from onPdfOpened through createDirectory's worker thread to openPdfBill, so a
     * second tap before the first finishes overwrites them.
     */
    private String ls, pdfBillFilename, currentBillLink;
    /**
     * These codes tell onRequestPermissionsResult which step to resume. Code 11 comes after the
     * file is already downloaded, so the file is opened. Code 12 comes before the download, so the
     * download is started.
     */
    private static final int REQUEST_STORAGE_FOR_LOAD = 11;
    private static final int REQUEST_STORAGE_FOR_LOAD_FIRST = 12;

    /**
     * Progress dialog for the bill download. Handler code 3 dismisses it, but only while the
     * activity is alive.
     */
    private ProgressDialog dialogBill;

    private RecyclerView rvLs;
    private LsAdapter lsAdapter;
    private RecyclerView rvCounters;
    private CountersAdapterNewDesign countersAdapter;
    private RecyclerView rvNews;
    private NewsAdapterNewDesign newsAdapter;
    private RecyclerView rvPolls;
    private PollsAdapterNewDesign pollsAdapter;
    private RecyclerView rvApps;
    private AppsAdapterNewDesign appsAdapter;
    private RecyclerView rvWebcams;
    private WebcamsAdapterNewDesign webcamsAdapter;
    private RecyclerView rvAdditionals;
    private AdditionalsAdapterNewDesign addsAdapter;
    private RecyclerView rvBills;
    private BillsAdapterNewDesign billsAdapter;

    private CardView cvLs, cvCounters, cvNews, cvPolls,
            cvApps, cvWebcams, cvAdditionals, cvBills;

    private DB db;

    /**
     * Backing lists handed to the adapters. Each loader clears its list, refills it and builds a
     * new adapter, rather than notifying an existing one.
     */
    private ArrayList<Ls> lsList = new ArrayList<>();
    private ArrayList<CounterMytishi> counters = new ArrayList<>();
    private ArrayList<New> news = new ArrayList<>();
    private ArrayList<Poll> polls = new ArrayList<>();
    private ArrayList<Webcam> webcams = new ArrayList<>();
    private ArrayList<AdditionalService> additionals = new ArrayList<>();
    private ArrayList<AppItem> apps = new ArrayList<>();
    private ArrayList<Bill> bills = new ArrayList<>();

    private TextView tvUkPhone, tvUkName, tvWriteToTech, view_no_ls, tvBillsHistory, tvBillsOsv;
    private TextView tvLsAdd, tvCounterCanAdd, tvAdditionalsShowAll,
            tvCountersShowAll, tvNewsShowAll, tvPollsShowAll, tvWebcamsShowAll, tvAppsShowAll,
            tvBillsShowAll;
    private TextView tvAppsTitle, tvLsTitle, tvCountersTitle, tvNewsTitle, tvPollsTitle, tvWebcamsTitle,
            tvBillsTitle, tvAdditionalsTitle;
    private ImageView ivBackCircleRight;
    private Button btnAddApp;

    private AppStyleManager appStyleManager;

    private NativeBannerView banner;

    private AdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Preferences are read here, before onCreateView, because view setup needs hex, ukPhone,
        // toShowAd and adsType.
        super.onCreate(savedInstanceState);
        sPref = getActivity().getSharedPreferences("global_settings", Context.MODE_PRIVATE);
        getParametersFromPrefs();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        // Views must be bound first, because setColors, fillMenu, initClickListeners and the ad
        // setup all dereference these fields.
        initViews(v);

        // Opened once here and shared by every loader, every parser and the handler's account
        // reload.
        db = new DB(getActivity());
        db.open();
        server = new Server(getActivity());

        // Must come before setColors, which tints drawables through appStyleManager.
        appStyleManager = AppStyleManager.getInstance(getActivity(), hex);

        // Colors are applied only from API 23. On older devices the layout's own colors remain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setColors();
        }

        // Reads menu_visibility and sets the section flags. This runs in onCreateView, before
        // onResume's getDataFromDb; without it every section loader would see false and skip.
        getMenuSettingsFromDbAndFill();

        tvUkPhone.setText(ukPhone);
        tvUkName.setText(getActivity().getString(R.string.app_name));

        initClickListeners();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Code 0 means the server unlinked the account in msg.obj. The account list is
                // fetched again. If the reply is the "xxx" sentinel or contains one of the error
                // phrases, only the local row for that account is deleted; otherwise the whole
                // reply is parsed into the database. In both cases the list is redrawn and the
                // success toast is shown.
                if (msg.what == 0) {
                    String answer = server.getLsList(login);
                    if (answer.equals("xxx") || answer.contains("error:") || answer.toLowerCase().contains("ошибка") || answer.contains("найти данный ресурс"))
                        db.deleteLs((String) msg.obj);
                    else {
                        LsParser.parseJsonAccs(db, answer);

                    }
                    getPersonalAccs();
                    showToastHere("Лс успешно удален");
                } else if (msg.what == 1)
                    showToastHere("Ошибка удаления лс");
                else if (msg.what == 3) {
                    if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && dialogBill != null)
                        dialogBill.dismiss();
                    if (!PermissionChecker.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionChecker.requestPermission(
                                getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                REQUEST_STORAGE_FOR_LOAD
                        );
                    } else {
                        openPdfBill();
                    }
                } else if (msg.what == 11)
                    showToastHere("Нет приложения для открытия данного файла");
                else if (msg.what == 20) {
                    getDataFromDb();
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        };

        // When no case matches, as with the default ad type 1, neither ad view is touched.
        if(toShowAd) {
            switch (adsType) {
                case 2:
                    Logger.plainLog("яндекс реклама");
                    createYandexNativeAd();
                    break;
                case 3:
                    Logger.plainLog("гугл реклама");
                    createGoogleAd();
                    break;
            }
        }

        // Starts the background fetch. The spinner keeps turning until handler code 20 arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // Reloads the accounts and every enabled section each time the screen comes back, so
        // changes made in the activities started from here show up.
        getPersonalAccs();
        getDataFromDb();
        super.onResume();
    }

    /**
     * Every fetch runs in turn on a single new thread, so code 20 is sent only after the last
     * fetch returns. Fetches with a try block log the error and return, which lets the next fetch
     * run.
     */
    private void getDataFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAdditionalsFromServer();
                getBillsFromServer(login, password);
                getCountersFromServer();
                getOsvFromServer(login, password);
                getWebcamsFromServer();
                getNewsFromServer();
                getAppsFromServer();
                getPollsFromServer();
                handler.sendEmptyMessage(20);
            }
        }).start();
    }

    /**
     * сбор услуг с сервиса с дальнейшим парсингом
     */
    private void getAdditionalsFromServer() {
        // No table is cleared and no "xxx" check is made here. The reply goes straight to
        // AdditionalsParser, which holds the database handle and writes whatever it reads.
        try {
            String get = server.getAdditionals(login, password);
            // The XML declaration is removed, so the string given to the reader starts at the root
            // element.
            get = get.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            try {
                BufferedReader bufferedReader = new BufferedReader(new StringReader(get));
                InputSource is = new InputSource(bufferedReader);
                AdditionalsParser myXMLHandler = new AdditionalsParser(db);
                // Standard SAX pipeline: the parser is the content handler, and parse() pushes
                // each element of the string through it.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(myXMLHandler);
                xr.parse(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * сбор вебкамер с сервиса с дальнейшим парсингом
     */
    private void getWebcamsFromServer() {
        String get = "";
        boolean toParse = true;
        try {
            // Webcams are requested by account list, not by login. The comma-separated accounts
            // stored in preferences are rejoined with semicolons, so "A,B" becomes "A;B".
            get = server.getWebcams(sPref.getString("personalAccounts_pref", "").replaceAll(",", ";"));
        } catch (Exception e) {
            // If the request throws, parsing is skipped and the cached webcams table is left as it
            // was.
            toParse = false;
        }

        // The table is cleared only when a reply other than the "xxx" sentinel arrived; the parser
        // then refills it.
        if (toParse && !get.equals("xxx")) {
            db.del_table("webcams");
            WebcamsParser.parse_json_webcams(db, get);
        }
    }

    /**
     * сбор счетчиков с сервиса с дальнейшим парсингом
     */
    private void getCountersFromServer() {
        try {
            String get = server.getCountersMytishi(login, password);
            // The "xxx" reply returns before the table is cleared, so the previous counter rows
            // stay.
            if (get.equals("xxx"))
                return;
            get = get.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            // Cleared after the sentinel check but before parsing, so CountersParser rebuilds the
            // table from scratch.
            db.del_table("counters_mytishi");
            try {
                BufferedReader bufferedReader = new BufferedReader(new StringReader(get));
                InputSource is = new InputSource(bufferedReader);
                CountersParser myXMLHandler = new CountersParser(db, login);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(myXMLHandler);
                xr.parse(is);
            } catch (Exception e) {
                Logger.errorLog(getClass(), e.getMessage());
            }
        } catch (Exception e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
    }

    /**
     * сбор квитанций с сервиса с дальнейшим парсингом
     */
    private void getBillsFromServer(String lsLocal, String passLocal) {
        String get = "";
        try {
            // Uses the credentials passed in. Only a reply other than "xxx" clears the bills table
            // before BillsPdfParser refills it.
            get = server.getBillsMytishi(lsLocal,passLocal);
            if (get.equals("xxx"))
                return;
            db.del_table("bills"); // update base
            BillsPdfParser.parseJsonBillsPdf(db, get);
        } catch (Exception e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
    }

    /**
     * Fills the saldo table. If the request throws or returns "xxx", the old rows stay in place.
     */
    private void getOsvFromServer(String login, String password) {
        boolean toParse = true;
        String get = "";
        try {
            get = server.getBillsServices(login, password);
        } catch (Exception e) {
            toParse = false;
        }

        if (toParse && !get.equals("xxx")) {
            db.del_table("saldo"); // update base
            OsvParser.parse_json_bills(db, get);
        }
    }


    /**
     * сбор новостей с сервиса с дальнейшим парсингом
     */
    private void getNewsFromServer() {
        // News rows are handed to the parser without clearing the table first, and this call has
        // no try block of its own.
        String get = server.get_data_news(login);
        if (!get.equals("xxx"))
            NewsParser.parse_json_news(db, get);
    }

    /**
     * сбор заявок с сервиса с дальнейшим парсингом
     */
    private void getAppsFromServer() {

        try {
            // Requests every application ("All") with the isCons value from preferences.
            String get = server.get_apps(login, password, "All", isCons);
            if (get.equals("xxx"))
                return;
            get = get.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            // Applications and their comments are cleared together, so both tables are rebuilt
            // from the same reply.
            db.del_table("applications");
            db.del_table("comments");
            try {
                BufferedReader bufferedReader = new BufferedReader(new StringReader(get));
                InputSource is = new InputSource(bufferedReader);
                AppsParser myXMLHandler = new AppsParser(db, login);
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(myXMLHandler);
                xr.parse(is);
            } catch (Exception e) {
                Logger.errorLog(getClass(), e.getMessage());
            }
        } catch (Exception e) {
            Logger.errorLog(getClass(), e.getMessage());
        }

    }

    /**
     * сбор опросов с сервиса с дальнейшим парсингом
     */
    private void getPollsFromServer() {

        // Like news, polls are parsed into the existing table without clearing it first.
        String get = server.get_data_questions_answers(login);
        if (!get.equals("xxx"))
            PollsParser.parse_json_questions_answers(db, get);
    }

    /**
     * Each loader checks its own visibility flag, so disabled sections do no database work.
     * Accounts are loaded separately, by getPersonalAccs.
     */
    private void getDataFromDb() {
        getNewsFromDb();
        getPollsFromDb();
        getAppsFromDb();
        getCountersFromDb();
        getAddsFromDb();
        getWebcamsFromDb();
        getBillsFromDb();
    }

    /**
     * The banner view stays as the layout defines it until onAdLoaded makes it visible. A failed
     * load only logs the error code.
     */
    private void createGoogleAd() {

        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Logger.plainLog(errorCode + "");
            }

            @Override
            public void onAdLoaded() {
                Logger.plainLog("загрузилась");
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds a native ad loader for the configured block with small images. Whichever of the three
     * ad kinds arrives is bound to the same banner. A failed load leaves the banner as it is.
     */
    private void createYandexNativeAd() {

        final NativeAdLoaderConfiguration configuration = new NativeAdLoaderConfiguration
                .Builder("R-M-000000-0", true)
                .setImageSizes("small")
                .build();

        final NativeAdLoader nativeAdLoader = new NativeAdLoader(getActivity(), configuration);

        nativeAdLoader.setOnLoadListener(new NativeAdLoader.OnImageAdLoadListener() {
            @Override
            public void onImageAdLoaded(@NonNull NativeImageAd nativeAd) {
                bindNativeAd(nativeAd);
            }

            @Override
            public void onAppInstallAdLoaded(@NonNull NativeAppInstallAd nativeAd) {
                bindNativeAd(nativeAd);
            }

            @Override
            public void onContentAdLoaded(@NonNull NativeContentAd nativeAd) {
                bindNativeAd(nativeAd);
            }

            @Override
            public void onAdFailedToLoad(@NonNull AdRequestError adRequestError) {

            }
        });

        final com.yandex.mobile.ads.AdRequest adRequest = com.yandex.mobile.ads.AdRequest.builder().build();
        nativeAdLoader.loadAd(adRequest);
    }

    /**
     * All three native ad kinds share NativeGenericAd, so one template banner can show any of
     * them. The banner becomes visible only once an ad is set.
     */
    private void bindNativeAd(@NonNull final NativeGenericAd nativeAd) {
        banner.setAd(nativeAd);
        banner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLsDeleteClicked(final String lsLocal) {
        // LsAdapter calls this. The account is kept in a field so the dialog can read it, and
        // nothing is sent without a network connection.
        this.ls = lsLocal;
        if (ConnectionUtils.hasConnection(getActivity())) {
            showDeleteLsDialog();
        } else
            DialogCreator.showInternetErrorDialog(getActivity(), hex);
    }

    private void showDeleteLsDialog() {
        final String ls = this.ls; // the account this dialog asks about, whatever is tapped next
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Carriage returns are removed from the account number before it is shown in the title.
        builder.setTitle("Отвязать лицевой счет " + ls.replaceAll("\r", "") + " от аккаунта?");
        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete request runs on its own thread. Only the exact reply "ok" counts as
                // success; anything else posts code 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String response = server.deleteAccount(login, ls);
                        // The account goes along as msg.obj, so code 0 can delete that exact local
                        // row if the list reload fails.
                        if (response.equals("ok"))
                            handler.obtainMessage(0, ls).sendToTarget();
                        else
                            handler.sendEmptyMessage(1);
                    }
                }).start();
            }
        });

        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alert = builder.create();
        // Shown only while the activity is alive. Buttons exist only after show(), which is why
        // the tint is applied afterwards.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            alert.show();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#" + hex));
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#" + hex));
            }
        }
    }

    @Override
    public void selectCounter(int position) {
        // position indexes the merged counters list, the same list given to
        // CountersAdapterNewDesign. The title prefers the type label and appends the units. For
        // example, a counter named "X" with no label and units "U" gives "X, U", while
        // counter_name_without_units stays "X".
        CounterMytishi counterMytishi = counters.get(position);
        String name;
        String nameWithoutUnits;
        if (!counterMytishi.getNameExtended().equals("")) {
            name = counterMytishi.getNameExtended();
            nameWithoutUnits = counterMytishi.getNameExtended();
        } else {
            name = counterMytishi.name;
            nameWithoutUnits = counterMytishi.name;
        }

        if (!counterMytishi.getUnits().equals("")) {
            name += ", " + counterMytishi.getUnits();
        }

        Intent i = new Intent(getActivity(), CounterMytishiActivity.class);
        i.putExtra("counter_id", counterMytishi.uniqueName);
        i.putExtra("counter_ls", counterMytishi.ident);
        i.putExtra("counter_name", name);
        i.putExtra("counter_factory", counterMytishi.factoryNum);
        i.putExtra("counter_units", counterMytishi.units);
        i.putExtra("counter_name_without_units", nameWithoutUnits);
        i.putExtra("counter_type", counterMytishi.typeId);
        // Passes the joined readings string that getCountersFromDb built for this counter.
        i.putExtra("counter_values", counterMytishi.getValues());
        getActivity().startActivity(i);
        getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }

    @Override
    public void addCount(int position) {
        // Requires a connection and canGiveCounts equal to "1". Otherwise a dialog explains either
        // the allowed day window or the missing connection.
        if (ConnectionUtils.hasConnection(getActivity())) {
            if (canGiveCounts.equals("1")) {
                CounterMytishi counter = this.counters.get(position);
                // The joined readings string is split, and index 1 of the first entry becomes the
                // previous value; in the date---value---error---text format built by
                // getCountersFromDb, that second field is the value. With no readings, the
                // previous value defaults to "0,00".
                ArrayList<String[]> values = CounterValueExtractor.getArrayFromStringValues(counter.getValues());

                String lastValue = "0,00";
                if (values != null && values.size() > 0)
                    lastValue = values.get(0)[1];
                String name;
                if (!counter.getNameExtended().equals(""))
                    name = counter.getNameExtended();
                else
                    name = counter.name;
                Intent i = new Intent(getActivity(), AddCounterValueActivity.class);
                i.putExtra("counter_name_without_units", name);
                i.putExtra("count_measure", counter.getUnits());
                i.putExtra("count_factory_num", counter.getFactoryNum());
                i.putExtra("count_prev_val", lastValue);
                i.putExtra("count_ls", counter.getIdent());
                i.putExtra("count_unique", counter.getUniqueName());
                i.putExtra("count_type_id", counter.getTypeId());
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            } else
                DialogCreator.showCantGiveCountsDialog(getActivity(), start_day, end_day, hex);
        } else {
            DialogCreator.showInternetErrorDialog(getActivity(), hex);
        }
    }

    private void getMenuSettingsFromDbAndFill() {
        // Walks every menu_visibility row and hands its numeric _id and display name to fillMenu.
        // An empty table leaves every section flag false.
        Cursor cursor = db.getDataFromTable("menu_visibility");
        if (cursor.moveToFirst()) {
            do {
                int id = StringUtils.convertStringToInteger(cursor.getString(cursor.getColumnIndex("_id")));
                String menuName = cursor.getString(cursor.getColumnIndex("menu_name"));
                int visibility = StringUtils.convertStringToInteger("1");
                fillMenu(id, menuName, visibility);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Maps menu ids to sections: 1 news, 3 applications, 4 polls, 5 counters, 6 bills, 8 webcams,
     * 9 additional services. Other ids are ignored. Each case renames the section title and
     * records whether the section is enabled.
     */
    private void fillMenu(int id, String name, int visibility) {
        switch (id) {

            case 1:

                setMenuNameAndVisibility(cvNews, tvNewsTitle, name, visibility);
                isNewsCvShown = (visibility == 1);
                break;

            case 3:

                setMenuNameAndVisibility(cvApps, tvAppsTitle, name, visibility);
                isAppsCvShown = (visibility == 1);
                break;

            case 4:

                setMenuNameAndVisibility(cvPolls, tvPollsTitle, name, visibility);
                isPollsCvShown = (visibility == 1);
                break;

            case 5:

                setMenuNameAndVisibility(cvCounters, tvCountersTitle, name, visibility);
                isCountersCvShown = (visibility == 1);
                break;

            case 6:

                setMenuNameAndVisibility(cvBills, tvBillsTitle, name, visibility);
                isBillsCvShown = (visibility == 1);
                break;

            case 8:

                setMenuNameAndVisibility(cvWebcams, tvWebcamsTitle, name, visibility);
                isWebcamCvShown = (visibility == 1);
                break;

            case 9:

                setMenuNameAndVisibility(cvAdditionals, tvAdditionalsTitle, name, visibility);
                isAddsCvShown = (visibility == 1);
                break;

        }
    }

    /**
     * Only hides the card, on 0. A value of 1 leaves it as it is, and the loaders later show or
     * hide it depending on whether rows exist.
     */
    private void setMenuNameAndVisibility(View cv, TextView tv, String name, int visibility) {

        tv.setText(name);

        if (visibility == 0) {
            cv.setVisibility(View.GONE);
        }
    }

    private void getPersonalAccs() {
        // Every account entry gets the same current month-and-year string, computed once per call.
        String currentDate = DateUtils.getCurrentMonthAndYearString();

        lsList.clear();

        // Rebuilds the whole list from table_ls on each call, so deleted or newly parsed accounts
        // appear at once.
        Cursor cursor = db.getDataFromTable("table_ls");
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {

            do {

                String ident = cursor.getString(cursor.getColumnIndex("ident"));
                String address = cursor.getString(cursor.getColumnIndex("adress"));
                String debt = cursor.getString(cursor.getColumnIndex("debt"));
                String fine = cursor.getString(cursor.getColumnIndex("debt_fine"));

                lsList.add(new Ls(ident, address, debt, currentDate));

            } while (cursor.moveToNext());
        }

        cursor.close();

        // A fresh adapter takes this fragment as its delete listener, closing the loop back to
        // onLsDeleteClicked.
        lsAdapter = new LsAdapter(this, getActivity(), lsList, hex);
        rvLs.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvLs.setAdapter(lsAdapter);

        // The empty-state view appears only when table_ls has no rows.
        if(lsList.size() == 0)
            view_no_ls.setVisibility(View.VISIBLE);
        else
            view_no_ls.setVisibility(View.GONE);

    }

    private void getNewsFromDb() {
        if(isNewsCvShown) {

            news.clear();

            Cursor cursor = db.getDataFromTable("news");
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {

                do {

                    String newsTopic = cursor.getString(cursor.getColumnIndex("name"));
                    String newsId = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    String newsDate = cursor.getString(cursor.getColumnIndex("date"));
                    String newsText = cursor.getString(cursor.getColumnIndex("text"));
                    boolean isRead = StringUtils.convertStringToBoolean(cursor.getString(cursor.getColumnIndex("isRead")));

                    // Only the first two rows in cursor order are kept, although the loop still
                    // walks the whole cursor.
                    if (news.size() < 2)
                        news.add(new New(newsId, newsDate, newsTopic, newsText, isRead));
                } while (cursor.moveToNext());
            }

            cursor.close();

            // The card is shown only when at least one row exists, even if the menu enabled the
            // section.
            if (news.size() > 0) {
                cvNews.setVisibility(View.VISIBLE);
                newsAdapter = new NewsAdapterNewDesign(getActivity(), news, hex);
                rvNews.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvNews.setAdapter(newsAdapter);
            } else
                cvNews.setVisibility(View.GONE);

        }
    }

    private void getPollsFromDb() {
        if(isPollsCvShown){
            polls.clear();

            Cursor cursor = db.getDataFromTable("group_questions");
            cursor.moveToFirst();

            if (cursor.moveToFirst()) {

                do {

                    String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("_id")));
                    String pollTopic = cursor.getString(cursor.getColumnIndex("name"));
                    int pollsCount = cursor.getInt(cursor.getColumnIndex("col_questions"));
                    // The question count becomes text for Poll, so 5 becomes "5". As with news,
                    // only the first two rows are kept.
                    String pollsAnswers = String.valueOf(pollsCount);

                    if (polls.size() < 2)
                        polls.add(new Poll( id, pollTopic, pollsAnswers));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (polls.size() > 0) {
                cvPolls.setVisibility(View.VISIBLE);
                pollsAdapter = new PollsAdapterNewDesign(getActivity(), polls, hex);
                rvPolls.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvPolls.setAdapter(pollsAdapter);
            } else
                cvPolls.setVisibility(View.GONE);
        }
    }

    private void getCountersFromDb() {
        if(isCountersCvShown){
            counters.clear();

            tvCounterCanAdd.setSelected(true);

            // The day range is shown only when both bounds are set and non-zero, for example start
            // "15" and end "25". Otherwise the general current-month message is shown.
            if (!start_day.equals("0") && !end_day.equals("0") && !start_day.equals("") && !end_day.equals(""))
                tvCounterCanAdd.setText("Возможность передавать показания доступна с " + start_day + " по " + end_day + " число текущего месяца!");
            else
                tvCounterCanAdd.setText("Возможность передавать показания доступна в текущем месяце!");

            // Each counters_mytishi row is one reading, so a counter with several periods appears
            // here several times before merging.
            ArrayList<CounterMytishi> counters_tmp = new ArrayList<>();

            Cursor counters_cursor = db.getDataFromTable("counters_mytishi");

            if (counters_cursor.moveToFirst()) {
                do {
                    int typeId = counters_cursor.getInt(counters_cursor.getColumnIndex("type_id"));
                    String ident = counters_cursor.getString(counters_cursor.getColumnIndex("ident"));
                    String ed_izm = counters_cursor.getString(counters_cursor.getColumnIndex("count_ed_izm"));
                    String counterName = counters_cursor.getString(counters_cursor.getColumnIndex("count_name"));
                    String uniq_num = counters_cursor.getString(counters_cursor.getColumnIndex("uniq_num"));
                    String counter_factory = counters_cursor.getString(counters_cursor.getColumnIndex("count_factory"));
                    String period_date = counters_cursor.getString(counters_cursor.getColumnIndex("date"));
                    String value = counters_cursor.getString(counters_cursor.getColumnIndex("value"));
                    String is_sent = counters_cursor.getString(counters_cursor.getColumnIndex("is_sent"));
                    String errorCode = counters_cursor.getString(counters_cursor.getColumnIndex("send_error"));
                    String errorText = counters_cursor.getString(counters_cursor.getColumnIndex("text"));

                    // The type label is worked out per row from type_id, so every reading of a
                    // counter carries the same label.
                    counters_tmp.add(new CounterMytishi(ident, ed_izm, counterName, uniq_num, typeId, counter_factory, period_date, value, is_sent, getCounterNameExtended(typeId), errorCode, errorText));
                } while (counters_cursor.moveToNext());
            }
            counters_cursor.close();

            if (counters_tmp.size() > 0) {
                cvCounters.setVisibility(View.VISIBLE);
                // Sorting by unique name places all readings of one counter side by side, which
                // the merge loop depends on. Collections.sort is stable, so each counter's
                // readings keep their table order.
                Collections.sort(counters_tmp, new Comparator<CounterMytishi>() {
                    @Override
                    public int compare(CounterMytishi o1, CounterMytishi o2) {
                        return o1.getUniqueName().compareTo(o2.getUniqueName());
                    }
                });

                String tmpItem = "";
                String tmpUniq = "";

                // readings of the same counter are merged into one item with a joined values string
                for (int i = 0; i < counters_tmp.size(); ) {
                    CounterMytishi counter = counters_tmp.get(i);
                    CounterMytishi nextCount = null;
                    // i is advanced before the look-ahead, so nextCount is the following row, or
                    // null for the last one.
                    i++;

                    if (i < counters_tmp.size())
                        nextCount = counters_tmp.get(i);

                    if (tmpUniq.equals(""))
                        tmpUniq = counter.getUniqueName();

                    // Worked example: the sorted rows are A(d1,v1), A(d2,v2), B(d3,v3). Row one
                    // sees A next and appends "d1---v1---e---t;". Row two sees B next, appends its
                    // own part, emits one A item holding both readings and resets. Row three has
                    // no next row, so it appends without the trailing ";" and emits B.
                    if (nextCount != null) {
                        if (nextCount.getUniqueName().equals(counter.getUniqueName()))
                            tmpItem += counter.getPeriodDate() + "---" + counter.getValue() + "---" + counter.getSendError() + "---" + counter.getErrorText() + ";";
                        else {
                            tmpItem += counter.getPeriodDate() + "---" + counter.getValue() + "---" + counter.getSendError() + "---" + counter.getErrorText() +";";
                            // The merged item gets an empty period date and value, because its
                            // readings travel in the joined string. Its error fields come from the
                            // last reading of the group.
                            counters.add(new CounterMytishi(counter.getIdent(), counter.getUnits(), counter.getName(), counter.getUniqueName(), counter.getTypeId(), counter.getFactoryNum(), "", "", counter.getIsSent(), counter.getNameExtended(), tmpItem, counter.getSendError(), counter.getErrorText()));
                            tmpItem = "";
                        }
                    } else {
                        tmpItem += counter.getPeriodDate() + "---" + counter.getValue() + "---" + counter.getSendError() + "---" + counter.getErrorText();
                        counters.add(new CounterMytishi(counter.getIdent(), counter.getUnits(), counter.getName(), counter.getUniqueName(), counter.getTypeId(), counter.getFactoryNum(), "", "", counter.getIsSent(), counter.getNameExtended(), tmpItem, counter.getSendError(), counter.getErrorText()));

                    }
                }

                // This fragment is passed as the click listener, so taps come back to
                // selectCounter and addCount with indexes into counters.
                countersAdapter = new CountersAdapterNewDesign(getActivity(), this, counters, hex);
                rvCounters.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvCounters.setAdapter(countersAdapter);
            } else
                cvCounters.setVisibility(View.GONE);
        }
    }

    private void getAppsFromDb() {
        if(isAppsCvShown){
            apps.clear();

            // Reads through getDataOwner with empty filters, not getDataFromTable. The first two
            // rows are kept, and the adapter also needs isCons and the style manager.
            Cursor cursor = db.getDataOwner("applications", "", "");
            if (cursor.moveToFirst()) {
                do {
                    String appNumber = cursor.getString(cursor.getColumnIndex("number"));
                    String appDate = cursor.getString(cursor.getColumnIndex("date"));
                    String appTopic = cursor.getString(cursor.getColumnIndex("tema"));
                    String appSummPaid = cursor.getString(cursor.getColumnIndex("paid_sum"));
                    String appTextPaid = cursor.getString(cursor.getColumnIndex("paid_service_text"));
                    int appIsPay = cursor.getInt(cursor.getColumnIndex("is_pay"));

                    if (apps.size() < 2)
                        apps.add(new AppItem(appNumber, appDate, appTopic, appIsPay, appSummPaid, appTextPaid));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (apps.size() > 0) {
                cvApps.setVisibility(View.VISIBLE);
                appsAdapter = new AppsAdapterNewDesign(getActivity(), apps, hex, isCons, appStyleManager);
                rvApps.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvApps.setAdapter(appsAdapter);
            } else
                cvApps.setVisibility(View.GONE);
        }

    }

    private void getWebcamsFromDb() {
        if(isWebcamCvShown){
            webcams.clear();

            Cursor cursor = db.getDataFromTable("webcams");
            if (cursor.moveToFirst()) {
                do {
                    String webcamAddress = cursor.getString(cursor.getColumnIndex("adress"));
                    String webcamUrl = cursor.getString(cursor.getColumnIndex("url"));

                    // Only the first two webcams in cursor order are kept; the rest stay in the
                    // table for WebcamsActivity.
                    if (webcams.size() < 2)
                        webcams.add(new Webcam(webcamAddress, webcamUrl));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (webcams.size() > 0) {
                cvWebcams.setVisibility(View.VISIBLE);

                webcamsAdapter = new WebcamsAdapterNewDesign(getActivity(), webcams, hex, appStyleManager);
                rvWebcams.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvWebcams.setAdapter(webcamsAdapter);
            } else
                cvWebcams.setVisibility(View.GONE);
        }
    }

    private void getAddsFromDb() {
        if(isAddsCvShown){

            additionals.clear();

            Cursor cursor = db.getDataFromTable("additionals");
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("id_additional"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String address = cursor.getString(cursor.getColumnIndex("adress"));
                    String desc = cursor.getString(cursor.getColumnIndex("text"));
                    String url = cursor.getString(cursor.getColumnIndex("url"));
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    String hasGroups = cursor.getString(cursor.getColumnIndex("is_group"));

                    // Rows whose is_group is not "0" are skipped, and skipped rows do not count
                    // toward the limit of two. For example, rows marked 1, 0, 0 yield the second
                    // and third rows.
                    if (additionals.size() < 2 && hasGroups.equals("0"))
                        additionals.add(new AdditionalService(id, name, address, desc, url, phone, type));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (additionals.size() > 0) {
                cvAdditionals.setVisibility(View.VISIBLE);

                addsAdapter = new AdditionalsAdapterNewDesign(additionals, hex, appStyleManager);
                rvAdditionals.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvAdditionals.setAdapter(addsAdapter);
            } else
                cvAdditionals.setVisibility(View.GONE);
        }
    }

    private void getBillsFromDb() {
        if(isBillsCvShown){

            bills.clear();

            Cursor cursor = db.getDataFromTable("bills");
            // Walks the cursor backwards from its last row, so the two bills shown are the last
            // two rows in table order, the last one first.
            if (cursor.moveToLast()) {
                do {
                    String ls = cursor.getString(cursor.getColumnIndex("ident"));
                    String link = cursor.getString(cursor.getColumnIndex("link"));
                    int month = cursor.getInt(cursor.getColumnIndex("count_num_month"));
                    int year = cursor.getInt(cursor.getColumnIndex("count_year"));
                    String summary = cursor.getString(cursor.getColumnIndex("saldo_end"));


                    if (bills.size() < 2)
                        bills.add(new Bill(ls, link, summary, month, year));
                } while (cursor.moveToPrevious());
            }

            cursor.close();

            if (bills.size() > 0) {
                cvBills.setVisibility(View.VISIBLE);

                billsAdapter = new BillsAdapterNewDesign(bills, hex, appStyleManager, this);
                rvBills.setLayoutManager(new LinearLayoutManager(getActivity()));
                rvBills.setAdapter(billsAdapter);
            } else
                cvBills.setVisibility(View.GONE);
        }
    }

    private void initClickListeners() {
        // Each shortcut opens its full-list activity. Every link except this support link goes
        // through startActivityFromMain; this one applies the same slide transition inline. Both
        // the show-all and statement links for bills open StatementActivity.
        tvWriteToTech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), TechSendActivity.class);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
            }
        });

        tvLsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an account needs the full credential set and the push token, so they are
                // passed through newIntent.
                Intent intent = AddPersonalAccountActivity.newIntent(
                        getActivity(),
                        login,
                        password,
                        isCons,
                        idAccount,
                        firebaseToken
                );
                startActivityFromMain(intent);
            }
        });

        btnAddApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddApplicationActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvWebcamsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebcamsActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvCountersShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CountersActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvPollsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), QuestionsActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvNewsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewsActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvAppsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppsActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvAdditionalsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdditionalServicesActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvBillsShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StatementActivity.class);
                startActivityFromMain(intent);
            }
        });


        tvBillsHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HistoryOsvActivity.class);
                startActivityFromMain(intent);
            }
        });

        tvBillsOsv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StatementActivity.class);
                startActivityFromMain(intent);
            }
        });

    }

    private void startActivityFromMain(Intent intent) {
        // The transition call must come right after startActivity, so that it applies to the
        // launch just made.
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.move_rigth_activity_out, R.anim.move_left_activity_in);
    }

    @Override
    public void onPdfOpened(String billLink) {
        // BillsAdapterNewDesign calls this with the bill's link, which is stored for the download
        // thread. The download starts at once if storage writing is allowed, or after the grant
        // under code 12.
        this.currentBillLink = billLink;
        if (!PermissionChecker.isPermissionGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionChecker.requestPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    REQUEST_STORAGE_FOR_LOAD_FIRST
            );
        } else
            createDirectory();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denied or empty result does nothing further, and no message is shown.
        switch (requestCode) {
            case REQUEST_STORAGE_FOR_LOAD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPdfBill();
                }
                break;

            case REQUEST_STORAGE_FOR_LOAD_FIRST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createDirectory();
                }
                break;
        }
    }

    private void openPdfBill() {
        // Opens the file last downloaded into the external Mytischi folder through a FileProvider
        // content URI under the package's ".provider" authority. The MIME type comes from the file
        // name's extension, so Bill_42.pdf gives application/pdf.
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String filePath = Environment.getExternalStorageDirectory() + "/Mytischi/" + pdfBillFilename;
        intent.setDataAndType(
                FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(filePath)),
                myMime.getMimeTypeFromExtension(FileUtils.getFileExtension(Environment.getExternalStorageDirectory() + "/Mytischi/" + pdfBillFilename))
        );
        // The read grant lets the chosen viewer open the content URI; without it, the viewer could
        // not read the file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            handler.sendEmptyMessage(11);
        }
    }

    private void createDirectory() {
        // This also starts the download. It shows a progress dialog the user cannot cancel, picks
        // a new file name, creates the folder if needed, downloads currentBillLink into the file
        // on a worker thread, and then posts code 3.
        dialogBill = new ProgressDialog(getActivity());
        dialogBill.setMessage("Загрузка файла квитанции...");
        dialogBill.setIndeterminate(true);
        dialogBill.setCancelable(false);

        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            dialogBill.show();
            ProgressBar mProgress = dialogBill.findViewById(android.R.id.progress);
            // The indeterminate spinner is tinted with the app color. This is done after show(),
            // because the progress view exists only from then on.
            mProgress.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + hex), PorterDuff.Mode.SRC_IN);
        }

        // The extension is ".png" when the site address contains the given marker, and ".pdf"
        // otherwise. openPdfBill later derives the MIME type from it.
        String extension = ComponentsInitializer.SITE_ADRR.contains("muprcmytishi") ? ".png" : ".pdf";

        // A random number gives each download a new name, for example Bill_123456.pdf. The name is
        // stored for openPdfBill.
        pdfBillFilename = "Bill_" + Math.abs(new Random().nextInt()) + extension;
        String rn = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(rn + "/Mytischi");
        if (!myDir.exists()) {
            myDir.mkdir();
        }

        String root = Environment.getExternalStorageDirectory().toString();
        File myDir2 = new File(root + "/Mytischi");

        if (!myDir2.exists()) {
            myDir2.mkdir();
        }

        File file = new File(myDir2, pdfBillFilename);
        try {
            // A failure to create the file is only logged, and the download still runs.
            file.createNewFile();
        } catch (IOException e) {
            Logger.errorLog(getClass(), e.getMessage());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Downloader.DownloadFile(currentBillLink, file);
                // Code 3 is posted as soon as DownloadFile returns, whatever the outcome.
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    private void showToastHere(String message) {
        // The toast is skipped once the activity is finishing or destroyed, because background
        // replies can arrive after the user has left.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            ToastUtils.showToast(getActivity(), message);
        }
    }

    //INIT COLORS
    private void setColors() {
        // The support icon and the background circle are tinted through the style manager; the
        // action texts and the add button take the hex color directly.
        tvWriteToTech.setCompoundDrawablesWithIntrinsicBounds(appStyleManager.changeDrawableColor(R.drawable.ic_app_icon_new_design), null, null, null);
        ivBackCircleRight.setImageDrawable(appStyleManager.changeDrawableColor(R.drawable.ic_main_back_circle_right));
        tvWriteToTech.setTextColor(Color.parseColor("#" + hex));
        tvLsAdd.setTextColor(Color.parseColor("#" + hex));

        // A single empty state set matches every view state, so the button has the same tint in
        // all states.
        btnAddApp.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor("#" + hex)}));

        tvBillsHistory.setTextColor(Color.parseColor("#" + hex));
        tvBillsOsv.setTextColor(Color.parseColor("#" + hex));

    }

    private void getParametersFromPrefs() {
        // Defaults are empty strings, except can_count "0", which blocks addCount, to_show_ad
        // false and ad_type 1, which load no ad.
        login = sPref.getString("login_push", "");
        password = sPref.getString("pass_push", "");
        idAccount = sPref.getString("id_account_push", "");
        isCons = sPref.getString("isCons_push", "");
        firebaseToken = sPref.getString("token_firebase", "");
        fio = sPref.getString("_fio_", "");
        personalAccs = sPref.getString("personalAccounts_pref", "");
        ukPhone = sPref.getString("phone", "");
        hex = sPref.getString("hex_color", "");
        canGiveCounts = sPref.getString("can_count", "0");
        start_day = sPref.getString("start_day", "");
        end_day = sPref.getString("end_day", "");
        toShowAd = sPref.getBoolean("to_show_ad", false);
        adsType = sPref.getInt("ad_type", 1);
    }

    private void initViews(View v) {
        tvUkPhone = v.findViewById(R.id.tv_main_client_phone);
        tvUkName = v.findViewById(R.id.tv_main_client_title);
        tvWriteToTech = v.findViewById(R.id.tv_main_client_tech);

        rvAdditionals = v.findViewById(R.id.rv_main_additionals);
        rvLs = v.findViewById(R.id.rv_main_personal_accs);
        rvCounters = v.findViewById(R.id.rv_main_counters);
        rvNews = v.findViewById(R.id.rv_main_news);
        rvWebcams = v.findViewById(R.id.rv_main_webcams);
        rvPolls = v.findViewById(R.id.rv_main_polls);
        rvApps = v.findViewById(R.id.rv_main_apps);
        rvBills = v.findViewById(R.id.rv_main_bills);

        // Nested scrolling is turned off, so the lists move with the enclosing scrolling layout
        // instead of scrolling on their own.
        rvLs.setNestedScrollingEnabled(false);
        rvCounters.setNestedScrollingEnabled(false);
        rvNews.setNestedScrollingEnabled(false);
        rvWebcams.setNestedScrollingEnabled(false);
        rvPolls.setNestedScrollingEnabled(false);
        rvAdditionals.setNestedScrollingEnabled(false);
        rvApps.setNestedScrollingEnabled(false);
        rvBills.setNestedScrollingEnabled(false);

        ivBackCircleRight = v.findViewById(R.id.iv_main_back_circle_right);
        tvCounterCanAdd = v.findViewById(R.id.tv_main_counters_can_add);
        tvLsAdd = v.findViewById(R.id.tv_main_personal_accs_add);
        tvAdditionalsShowAll = v.findViewById(R.id.tv_main_additionals_open_all);
        tvBillsShowAll = v.findViewById(R.id.tv_main_bills_open_all);
        tvAppsShowAll = v.findViewById(R.id.tv_main_apps_open_all);
        tvCountersShowAll = v.findViewById(R.id.tv_main_counters_open_all);
        tvNewsShowAll = v.findViewById(R.id.tv_main_news_open_all);
        tvPollsShowAll = v.findViewById(R.id.tv_main_polls_open_all);
        tvWebcamsShowAll = v.findViewById(R.id.tv_main_webcams_open_all);
        tvAppsTitle = v.findViewById(R.id.tv_main_apps_title);
        tvNewsTitle = v.findViewById(R.id.tv_main_news_title);
        tvAdditionalsTitle = v.findViewById(R.id.tv_main_additionals_title);
        tvCountersTitle = v.findViewById(R.id.tv_main_counters_title);
        tvBillsTitle = v.findViewById(R.id.tv_main_bills_title);
        tvWebcamsTitle = v.findViewById(R.id.tv_main_webcams_title);
        tvPollsTitle = v.findViewById(R.id.tv_main_polls_title);
        tvLsTitle = v.findViewById(R.id.tv_main_personal_accs_title);

        cvAdditionals = v.findViewById(R.id.layout_main_additionals);
        cvNews = v.findViewById(R.id.layout_main_news);
        cvCounters = v.findViewById(R.id.layout_main_counters);
        cvApps = v.findViewById(R.id.layout_main_apps);
        cvWebcams = v.findViewById(R.id.layout_main_webcams);
        cvPolls = v.findViewById(R.id.layout_main_polls);
        cvBills = v.findViewById(R.id.layout_main_bills);
        cvLs = v.findViewById(R.id.layout_main_personal_accs);

        btnAddApp = v.findViewById(R.id.btn_item_main_apps_add);

        // Template view for the Yandex native ad, filled by bindNativeAd.
        banner = v.findViewById(R.id.adView);

        view_no_ls = v.findViewById(R.id.view_no_ls);

        tvBillsHistory = v.findViewById(R.id.tv_main_bills_history);
        tvBillsOsv = v.findViewById(R.id.tv_main_bills_osv);

        swipeRefreshLayout = v.findViewById(R.id.swipe_main);

        // Google banner view, made visible by onAdLoaded.
        adView = v.findViewById(R.id.adViewGoogle);
    }

    /**
     * 1 - холодная вода
     * 2 - горячая вода
     */
    private String getCounterNameExtended(int typeId) {
        // Any other type gives an empty string, which makes selectCounter and addCount fall back
        // to the counter's own name.
        String nameExtended = "";
        switch (typeId) {
            case 1:
                nameExtended = "Холодная вода";
                break;

            case 2:
                nameExtended = "Горячая вода";
                break;
        }
        return nameExtended;
    }

    private void setTestAdapters() {
    }

}
