/*
 * Activity where a team enters or edits its profile for the current game event: name, and
 * optionally country, hometown, email, interests and a camera picture. The init method builds the
 * screen, shows only the fields the game event asks for, and fills them from the current team
 * through setActualValues. On accept, validateDataAndUpdate copies the form into the shared team
 * object, base64-encodes any new picture and starts updateTeam. Each step of the async callback
 * chain (team update, then game fetch) switches to the next screen or shows an error dialog. A
 * camera capture is tracked through imageUri, which is kept across recreation so processPicture
 * can still turn the photo into imageBitmap.
 */
package com.dalnolia.android.triviographyopenteam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnolia.android.Log;
import com.dalnolia.android.bitmap.BitmapLoadAndProcessTask;
import com.dalnolia.android.bitmap.BitmapUtils;
import com.dalnolia.android.device.DeviceUtils;
import com.dalnolia.android.serialization.SerializationUtils;
import com.dalnolia.android.string.StringUtils;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.adapter.CountriesAdapter;
import com.dalnolia.android.triviographyopenteam.common.Commons;
import com.dalnolia.android.triviographyopenteam.dialog.CommonDialogs;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Country;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.BaseSao;
import com.dalnolia.android.triviographyopenteam.sao.model.GameGetResponse;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;
import com.dalnolia.android.triviographyopenteam.sao.task.GamesGetTask;
import com.dalnolia.android.triviographyopenteam.sao.task.LogsTask;
import com.dalnolia.android.triviographyopenteam.sao.task.TeamUpdateTask;
import com.dalnolia.android.triviographyopenteam.service.CountriesService;
import com.dalnolia.android.triviographyopenteam.service.GameEventsService;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;
import com.dalnolia.android.triviographyopenteam.ui.CheckboxGroup;
import com.dalnolia.android.validator.EmailValidator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener of the team-update, game-fetch and bitmap-loading tasks, so
 * their results come back through the three callback methods below.
 */
public class TeamSettingsActivity extends Activity implements TeamUpdateTask.TeamUpdateTaskCallback, GamesGetTask.GamesGetCallback, BitmapLoadAndProcessTask.BitmapLoadAndProcessTaskCallback {

    private static final String TAG = TeamSettingsActivity.class.getCanonicalName();

    private TextView txt_notes;

    /**
     * Holds the dialog shown most recently; every dialog button listener below dismisses it
     * through this field, so it must be assigned before any of them can fire.
     */
    private Dialog dialog = null;

    private LinearLayout lyt_background_task_progress_bar, lyt_team_settings_country, lyt_team_settings_hometwon, lyt_team_settings_email, lyt_team_settings_interests, lyt_team_settings_notes;

    private EditText edt_team_name, edt_team_hometown, edt_team_email;

    private Spinner spn_team_countries;
    private CountriesAdapter dataAdapterCountries;

    private ImageView img_loading_progress, img_team_capture, img_team_logout, img_team;

    private CheckboxGroup checkboxGroup;

    /**
     * Taken from GameEventsService in init; its flags decide which optional fields are visible,
     * and validateDataAndUpdate checks the same flags to decide which fields are saved.
     */
    private GameEvent gameEvent;

    /**
     * Either the current team from TeamsService or a new Team bound to the event code;
     * validateDataAndUpdate writes the form values into this same object before it is serialized.
     */
    private Team team;

    private ImageButton image_team_accept, image_team_cancel;

    /**
     * Request code that lets onActivityResult tell the camera result apart from other results.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Bundle key under which a pending capture uri survives activity recreation.
     */
    static final String STORE_IMAGE_URI = "STORE_IMAGE_URI";

    /**
     * Set only by processPicture to the photo scaled to at most 480 pixels wide; when it is
     * non-null, validateDataAndUpdate uploads it as the new team picture.
     */
    private Bitmap imageBitmap;

    /**
     * Points to where the camera writes the photo; it is set before the camera starts and set back
     * to null once the result is handled, so a photo is processed once.
     */
    private Uri imageUri = null;
    /**
     * Absolute path of the capture file on API levels above 19; it is only stored here.
     */
    private String imagePath = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All screen setup happens in init, which must run before the lifecycle callbacks that
        // read the views it binds.
        init(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume and clears imageUri after any capture result.
        // This branch therefore acts only on a uri that is still held when the activity resumes.
        if(imageUri != null) {

            // Reports to the backend that a capture uri was still held on resume, which happens
            // when it was restored from saved state.
            sendLogToBackend("onResume received imageUri: " + imageUri);

            processPicture(imageUri);

            imageUri = null;

        }
    }


    private void init(Bundle savedInstanceState) {

        setContentView(R.layout.team_settings_layout);

        // Keeps the soft keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        gameEvent = GameEventsService.get();

        lyt_background_task_progress_bar = (LinearLayout) findViewById(R.id.lyt_background_task_progress_bar);
        img_loading_progress = (ImageView) findViewById(R.id.img_loading_progress);

        img_team = (ImageView) findViewById(R.id.img_team);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // The picture side is 60% of the screen width, capped by a dimension resource; for
        // example, 1080 pixels wide gives 648, and a smaller resource value replaces it.
        float widthFraction = 0.6f;

        float maxHeight = getResources().getDimension(R.dimen.team_image_container_height);
        float proposedSize = metrics.widthPixels * widthFraction;
        float toUseSize = proposedSize > maxHeight ? maxHeight : proposedSize;

        int borderColor = ContextCompat.getColor(this, R.color.img_border_color);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_group_white);
        // Shows a placeholder group icon as a square of the computed side, with corner radius 16
        // and a border 4 wide, until a real picture is loaded or captured.
        Bitmap bitmapToUse = BitmapUtils.getSquareRoundedShape(bitmap, (int) toUseSize, (int) toUseSize, 16, 4, borderColor);

        img_team.setImageBitmap(bitmapToUse);

        img_team_capture = (ImageView) findViewById(R.id.img_team_capture);
        img_team_capture.setOnClickListener(imgTeamCaptureListener);

        image_team_accept = (ImageButton) findViewById(R.id.image_team_accept);
        image_team_accept.setOnClickListener(btnTeamAcceptListener);

        image_team_cancel = (ImageButton) findViewById(R.id.image_team_cancel);
        image_team_cancel.setOnClickListener(btnTeamCancelListener);

        // Cancel and logout only make sense while a game is already running, meaning the team came
        // here from inside a game; otherwise they are removed from the layout.
        if(GamesService.getActualGame() != null) {
            image_team_cancel.setVisibility(View.VISIBLE);
        }
        else {
            image_team_cancel.setVisibility(View.GONE);
        }

        img_team_logout = (ImageView) findViewById(R.id.img_team_logout);
        img_team_logout.setOnClickListener(imgLogoutListener);

        if(GamesService.getActualGame() != null) {
            img_team_logout.setVisibility(View.VISIBLE);
        }
        else {
            img_team_logout.setVisibility(View.GONE);
        }

        edt_team_name = (EditText) findViewById(R.id.edt_team_name);

        spn_team_countries = (Spinner) findViewById(R.id.spn_team_settings_countries);
        // Must run before setActualValues, which reads dataAdapterCountries to pick the selected
        // country.
        addCountries(spn_team_countries);

        edt_team_hometown = (EditText) findViewById(R.id.edt_team_hometown);

        edt_team_email = (EditText) findViewById(R.id.edt_team_email);

        txt_notes = (TextView) findViewById(R.id.txt_notes);

        lyt_team_settings_country = (LinearLayout) findViewById(R.id.lyt_team_settings_country);
        lyt_team_settings_hometwon = (LinearLayout) findViewById(R.id.lyt_team_settings_hometwon);
        lyt_team_settings_email = (LinearLayout) findViewById(R.id.lyt_team_settings_email);
        lyt_team_settings_interests = (LinearLayout) findViewById(R.id.lyt_team_settings_interests);
        lyt_team_settings_notes = (LinearLayout) findViewById(R.id.lyt_team_settings_notes);

        checkboxGroup = (CheckboxGroup) findViewById(R.id.checkbox_Group);

        if (gameEvent.isTeamCountry()) lyt_team_settings_country.setVisibility(View.VISIBLE);
        else lyt_team_settings_country.setVisibility(View.GONE);

        if (gameEvent.isTeamHometown()) lyt_team_settings_hometwon.setVisibility(View.VISIBLE);
        else lyt_team_settings_hometwon.setVisibility(View.GONE);

        if (gameEvent.isTeamEmail()) lyt_team_settings_email.setVisibility(View.VISIBLE);
        else lyt_team_settings_email.setVisibility(View.GONE);

        // Interest checkboxes are built from the event's options before setActualValues ticks the
        // team's saved ones.
        if (gameEvent.isTeamInterests()) {
            addInterests();
            lyt_team_settings_interests.setVisibility(View.VISIBLE);
        }
        else lyt_team_settings_interests.setVisibility(View.GONE);

        // The note is shown only when at least one optional field is visible and the event
        // supplies a non-empty note.
        if (gameEvent.isTeamCountry() || gameEvent.isTeamHometown() || gameEvent.isTeamEmail() || gameEvent.isTeamInterests()) {
            if (gameEvent.getTeamNote() != null && !gameEvent.getTeamNote().isEmpty()) {
                txt_notes.setText(gameEvent.getTeamNote());
                lyt_team_settings_notes.setVisibility(View.VISIBLE);
            }
            else {
                lyt_team_settings_notes.setVisibility(View.GONE);
            }
        }
        else {
            lyt_team_settings_notes.setVisibility(View.GONE);
        }

        setActualValues();

        // Configure fonts.
        FontUtils fontUtils = new FontUtils(this.getBaseContext(), "fonts/OpenSans-Regular.ttf");
        // Gets the first child of the content frame, which is the root of the inflated layout, so
        // the regular font is applied to the whole screen.
        ViewGroup viewGroupContainer = (ViewGroup)(((ViewGroup) this
                .getWindow().getDecorView().findViewById(android.R.id.content))
                .getChildAt(0));
        fontUtils.updateFonts(viewGroupContainer);

        // Runs after the screen-wide font update so the headline keeps the bold font instead of
        // being reset to the regular one.
        TextView textView = (TextView) findViewById(R.id.txtHeadline);
        fontUtils = new FontUtils(this.getBaseContext(), "fonts/OpenSans-ExtraBold.ttf");
        fontUtils.updateFonts(textView);

    }

    /**
     * Fills the form from TeamsService's current team, or creates a blank team for the current
     * event when there is none.
     */
    private void setActualValues() {

        team = TeamsService.getActualTeam();

        if (team != null) {


            if (team.getPicture() != null) {

                // The stored picture value is a name relative to the team assets base URL from
                // BaseSao.
                String imageUrl = BaseSao.getTeamAssetsUrl(this) + team.getPicture();

                System.out.println("Team image : " + imageUrl);

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                float widthFraction = 0.6f;

                float maxHeight = getResources().getDimension(R.dimen.team_image_container_height);
                float proposedSize = metrics.widthPixels * widthFraction;
                float toUseSize = proposedSize > maxHeight ? maxHeight : proposedSize;

                int borderColor = ContextCompat.getColor(this, R.color.img_border_color);

                // The remote picture is loaded off the UI thread; the view is updated later in
                // onBitmapLoadAndProcessCompleted, so the placeholder from init stays visible
                // until then.
                new BitmapLoadAndProcessTask(this, this.img_team, imageUrl, (int) toUseSize, 4, borderColor, 16).execute();

            }

            if (team.getName() != null) {
                edt_team_name.setText(team.getName());
            }

            // "CAN" is the default selection; a team code that findPosition cannot find (it
            // returns -1) also falls back to "CAN" instead of passing -1 to the spinner.
            int pos = dataAdapterCountries.findPosition("CAN");

            if (team.getCountryCode() != null) {
                pos = dataAdapterCountries.findPosition(team.getCountryCode());
                if (pos == -1) {
                    pos = dataAdapterCountries.findPosition("CAN");
                }
            }

            spn_team_countries.setSelection(pos);

            if (team.getHometown() != null) {
                edt_team_hometown.setText(team.getHometown());
            }

            if (team.getEmail() != null) {
                edt_team_email.setText(team.getEmail());
            }

            if (team.getInterests() != null && !team.getInterests().isEmpty()) {

                // Interests are stored as one pipe-separated string; the bar is escaped because
                // split takes a regular expression.
                String tags[] = team.getInterests().split("\\|");

                Map<String, Boolean> options = checkboxGroup.getOptions();

                // Only tags that already exist as options are ticked, and saved tags the event no
                // longer offers are ignored. For example, saved "a|b" with options {a, c} ticks
                // only a.
                for (String tag : tags) {
                    if (options.containsKey(tag))
                        options.put(tag, true);
                }

                checkboxGroup.setOptions(options);

            }
        }
        else {
            // A new team has no picture, so validateDataAndUpdate will ask for confirmation unless
            // a photo is captured first.
            team = new Team();
            team.setGameEventCode(GameEventsService.get().getCode());
            edt_team_name.setText("");
            int pos = dataAdapterCountries.findPosition("CAN");
            spn_team_countries.setSelection(pos);
            edt_team_hometown.setText("");
            edt_team_email.setText("");
        }
    }

    private void addInterests() {
        // The event's interests use the same pipe-separated format as the team's saved interests,
        // so the option keys and the saved tags can be compared directly.
        checkboxGroup.setOptions(gameEvent.getInterests().split("\\|"));
    }

    private void addCountries(Spinner spinner) {

        // The adapter is kept in a field because setActualValues needs it to look up positions by
        // country code.
        List<Country> activeCountries = CountriesService.getAll(this);

        dataAdapterCountries = new CountriesAdapter(this, R.layout.spinner_item, activeCountries);

        spinner.setAdapter(dataAdapterCountries);

    }

    View.OnClickListener imgTeamCaptureListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Shows the pressed background; showCaptureTeamImageDialog resets it after 200 ms.
            img_team_capture.setBackgroundResource(R.drawable.starred_background_clicked);

            showCaptureTeamImageDialog();

        }
    };

    View.OnClickListener btnTeamAcceptListener = new View.OnClickListener() {
        public void onClick(View v) {

            validateDataAndUpdate();

        }
    };

    View.OnClickListener btnTeamCancelListener = new View.OnClickListener() {
        public void onClick(View v) {

            switchToGameActivity();

        }
    };

    View.OnClickListener imgLogoutListener = new View.OnClickListener() {
        public void onClick(View v) {

            String confirmationMessage, title;
            confirmationMessage = getString(R.string.msg_team_settings_logout_description);
            title = getString(R.string.msg_team_settings_logout_title);

            // The cancel button reuses the plain dismiss listener, so cancelling a logout only
            // closes the dialog.
            dialog = CommonDialogs.showConfirmationDialog(TeamSettingsActivity.this, title, confirmationMessage, logoutAcceptOnClickListener, updateSettingsCancelOnClickListener);

        }
    };

    /**
     * Confirm button of the no-picture warning; it sends the team without any picture.
     */
    View.OnClickListener updateSettingsAcceptOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();

            updateTeam(team, GameEngineHelper.getDeviceId(), GameEngineHelper.getCoupon());
        }
    };

    View.OnClickListener updateSettingsCancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    View.OnClickListener logoutAcceptOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();

            // Engine state is cleared before moving to login, so the next session starts without
            // this device's team data.
            GameEngineHelper.clear(TeamSettingsActivity.this);

            switchToLoginActivity();
        }
    };

    /**
     * Used after a failed team update or game fetch; after closing, the user is sent back to login
     * instead of staying on this screen.
     */
    View.OnClickListener closeCriticalDialogOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();

            switchToLoginActivity();
        }
    };

    View.OnClickListener closeDialogOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * Checks run in order and stop at the first error, with a dialog pointing at the bad field.
     * The team object is written in place as each field passes, so when the email check fails, the
     * name, country and hometown have already been stored.
     */
    private void validateDataAndUpdate() {

        String errorMessage;

        if (StringUtils.isEmpty(edt_team_name.getText().toString())) {
            errorMessage = getString(R.string.msg_edit_team_error_team_name);
            CommonDialogs.showMessageError(TeamSettingsActivity.this, edt_team_name, errorMessage);
            return;
        }

        team.setName(edt_team_name.getText().toString());


        // Each optional field is first reset to null, so hidden or empty fields never keep a value
        // from a previous save.
        String countryCode = null;
        team.setCountryCode(countryCode);

        if (gameEvent.isTeamCountry()) {

            Country country = (Country) spn_team_countries.getSelectedItem();

            // Falls back to "CAN" when the spinner has no selected item.
            countryCode = "CAN";

            if (country != null) {
                countryCode = country.getInternationalCode();
            }

            team.setCountryCode(countryCode);
        }

        team.setHometown(null);

        if (gameEvent.isTeamHometown() && !edt_team_hometown.getText().toString().isEmpty()) {
            team.setHometown(edt_team_hometown.getText().toString());
        }

        team.setEmail(null);

        if (gameEvent.isTeamEmail() && !edt_team_email.getText().toString().isEmpty()) {
            // The email is validated only when it is visible and not empty; an empty email is
            // saved as null without error.
            if (!EmailValidator.validate(edt_team_email.getText().toString())) {
                errorMessage = getString(R.string.msg_edit_team_error_team_email);
                CommonDialogs.showMessageError(TeamSettingsActivity.this, edt_team_email, errorMessage);
                return;
            }

            team.setEmail(edt_team_email.getText().toString());
        }

        team.setInterests(null);

        if (gameEvent.isTeamInterests()) {

            String interests = "";

            Map<String, Boolean> options = checkboxGroup.getOptions();
            // Ticked options are joined with "|" in the map's iteration order; for example, a and
            // c ticked gives "a|c". With nothing ticked, the interests stay null.
            for (String key : options.keySet()) {
                if (options.get(key)) {
                    if (!interests.isEmpty()) interests += "|";
                    interests += key;
                }
            }

            if (!interests.isEmpty()) {
                team.setInterests(interests);
            }

        }

        team.setDeviceModel(DeviceUtils.getDeviceName());
        // Records the OS as "ANDROID" followed by the SDK level, for example "ANDROID 28".
        team.setDeviceOs("ANDROID " + Build.VERSION.SDK_INT);

        // Without a stored picture or a new photo, the user must confirm before sending. Otherwise
        // only a new photo is encoded, and a team with an existing picture is sent with no encoded
        // picture.
        if (team.getPicture() == null && imageBitmap == null) {

            String confirmationMessage, title;

            confirmationMessage = getString(R.string.msg_team_settings_no_image);
            title = getString(R.string.msg_team_settings_title);

            dialog = CommonDialogs.showConfirmationDialog(TeamSettingsActivity.this, title, confirmationMessage, updateSettingsAcceptOnClickListener, updateSettingsCancelOnClickListener);

        } else {

            if (imageBitmap != null) {
                team.setEncodedPicture(BitmapUtils.toBase64(imageBitmap));
            }

            updateTeam(team, GameEngineHelper.getDeviceId(), GameEngineHelper.getCoupon());
        }
    }

    private void showCaptureTeamImageDialog() {

        // On API 19 and lower, the camera writes into a new MediaStore image entry. Newer levels
        // use a fixed file in the app's external pictures directory, shared through FileProvider,
        // so each capture overwrites the previous one.
        if (Build.VERSION.SDK_INT <= 19) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Team Picture");
            values.put(MediaStore.Images.Media.DESCRIPTION, "From Camera");
            imageUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Insert can return null, for example when storage is unavailable; in that case no
            // camera is started and the failure is only logged to the backend.
            if (imageUri != null) {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                sendLogToBackend("imageUri == null");
            }
        }
        else {

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                // Create the File where the photo should go
                try {

                    File photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TRIVIOGRAPHY_TEAM_PICTURE_IMAGE.jpg");

                    if (photoFile != null) {

                        imagePath = photoFile.getAbsolutePath();

                        if (imagePath != null) {

                            // The authority comes from a string resource and must match the
                            // provider declared for the app, otherwise getUriForFile throws and
                            // the catch block below handles it.
                            imageUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), photoFile);

                            if (imageUri != null) {

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

                            }
                            else {
                                sendLogToBackend("imageUri == null");
                            }

                        }
                        else {
                            sendLogToBackend("imagePath == null");
                        }

                    }
                    else {
                        sendLogToBackend("photoFile == null");
                    }

                } catch (Exception ex) {
                    // Error occurred while creating the File
                    Log.e("TakePicture", ex.getMessage());

                    // Sends the full stack trace to the backend, because the local log line above
                    // only has the message.
                    sendLogToBackend(android.util.Log.getStackTraceString(ex));
                }

            }
        }

        // Restores the normal capture button background 200 ms after the tap, whatever the outcome
        // above.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                img_team_capture.setBackgroundResource(R.drawable.starred_background);
            }
        }, 200);

    }

    /**
     * Frees the captured bitmap before leaving the screen, so imageBitmap must not be used after
     * this call.
     */
    private void switchToGameListActivity() {

        if (imageBitmap != null) imageBitmap.recycle();

        System.gc();

        List<Integer> gamesCodes = GameEventsService.get().getGameCodes();

        // Several games open the game list; otherwise the first and only listed game is fetched
        // directly. For example, codes [7] call loadGame with game 7 and the current coupon.
        if (gamesCodes.size() > 1) {

            Intent nextActivity = new Intent(this, GameListActivity.class);
            startActivity(nextActivity);

            // Activity transition
            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

            finish();
        }
        else {
            loadGame(GameEventsService.get().getCode(),
                    GameEventsService.get().getGameCodes().get(0),
                    GameEngineHelper.getCoupon());
        }

    }


    /**
     * Shows the animated progress overlay, serializes the team and posts it with the coupon and
     * device id; the response comes back in OnTeamUpdateCompleted.
     */
    protected void updateTeam(Team team, String deviceId, String coupon) {

        Log.d(TAG, "updateTeam");

        lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
        ((AnimationDrawable) img_loading_progress.getBackground()).start();

        TeamUpdateTask task = new TeamUpdateTask(this);
        task.setListener(this);
        Map<String, String> params = new HashMap<String, String>();
        String teamSerialized;

        try {
            teamSerialized = SerializationUtils.toString(team);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        params.put("COUPON", coupon);
        params.put("DEVICE_ID", deviceId);
        params.put("TEAM", teamSerialized);

        task.execute(params);
    }

    @Override
    public void OnTeamUpdateCompleted(TeamUpdateResponse responseUpdateTeam) {

        Log.d(TAG, "OnTeamUpdateCompleted");

        // Status "0" means success; the returned team replaces the current one in TeamsService
        // before the next screen opens.
        if (responseUpdateTeam != null && "0".equals(responseUpdateTeam.getStatus())) {

            TeamsService.setActualTeam(responseUpdateTeam.getTeam());

            // Inside a running game, the answer control is rebuilt and the user returns to the
            // game; otherwise the flow goes on to choose or load a game.
            if (GamesService.getActualGame() != null) {
                GameEngineHelper.generateQuizAnswerControl();
                switchToGameActivity();
            }
            else {
                switchToGameListActivity();
            }
        }
        else {
            String errorMessage = getString(R.string.msg_team_update_error);

            if (responseUpdateTeam != null) {
                // Status "1" adds a parser error marker; other statuses add the description and
                // status when present. For example, status "500" with description "x" gives the
                // base text, then " Exception description: x Error status: 500".
                if ("1".equals(responseUpdateTeam.getStatus()))
                {
                    errorMessage += " RESULT_JSON_PARSER_ERROR ";
                }
                else {
                    if (responseUpdateTeam.getErrorDescription() != null) {
                        errorMessage += " Exception description: " + responseUpdateTeam.getErrorDescription();
                    }
                    if (responseUpdateTeam.getStatus() != null) {
                        errorMessage += " Error status: " + responseUpdateTeam.getStatus();
                    }
                }
            }

            dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeCriticalDialogOnClickListener);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // On a cancelled or failed capture, imageUri is dropped and an error dialog is shown.
            if (resultCode == Activity.RESULT_OK) {

                // processPicture builds the preview and imageBitmap; clearing imageUri afterwards
                // stops onResume from processing the same photo again.
                processPicture(imageUri);

                imageUri = null;

            }
            else {
                imageUri = null;
                String errorMessage = getString(R.string.msg_team_settings_error_capturing_picture);
                sendLogToBackend(errorMessage);
                dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeDialogOnClickListener);
            }
        }

    }

    /**
     * Reads the full image behind the uri, shrinks it to at most 480 pixels wide, then shows a
     * rounded copy in img_team; imageBitmap keeps the unrounded scaled version for upload. Each
     * failure step logs to the backend and shows an error dialog that stays on this screen.
     */
    private void processPicture(Uri uriToProcess) {

        try {

            imageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriToProcess);

            if (imageBitmap != null) {

                final int MAX_WIDTH = 480;

                if (imageBitmap.getWidth() > MAX_WIDTH) {

                    // Keeps the aspect ratio with integer math, multiplying before dividing so
                    // precision is not lost; for example, 3264x2448 becomes 480x360.
                    int newTempHeight = (imageBitmap.getHeight() * MAX_WIDTH) / imageBitmap.getWidth();
                    imageBitmap = Bitmap.createScaledBitmap(imageBitmap, MAX_WIDTH, newTempHeight, false);

                }

                if (imageBitmap != null) {

                    DisplayMetrics metrics = getResources().getDisplayMetrics();

                    float widthFraction = 0.6f;

                    // Unlike init and setActualValues, the size cap here comes from the
                    // team_image_height dimension.
                    float maxHeight = getResources().getDimension(R.dimen.team_image_height);
                    float proposedSize = metrics.widthPixels * widthFraction;
                    float toUseSize = proposedSize > maxHeight ? maxHeight : proposedSize;

                    int borderColor = ContextCompat.getColor(this, R.color.img_border_color);

                    Bitmap bitmapToUse = BitmapUtils.getSquareRoundedShape(this.imageBitmap, (int) toUseSize, (int) toUseSize, 16, 4, borderColor);

                    if (bitmapToUse != null) {
                        img_team.setImageBitmap(bitmapToUse);
                    }
                    else {
                        String errorMessage = getString(R.string.msg_team_settings_error_decorating_picture);
                        sendLogToBackend(errorMessage);
                        dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeDialogOnClickListener);
                    }
                }
                else {
                    String errorMessage = getString(R.string.msg_team_settings_error_scaling_picture);
                    sendLogToBackend(errorMessage);
                    dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeDialogOnClickListener);
                }

            }
            else {
                String errorMessage = getString(R.string.msg_team_settings_error_retrieving_picture);
                sendLogToBackend(errorMessage);
                dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeDialogOnClickListener);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            sendLogToBackend(android.util.Log.getStackTraceString(e));

            dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), getString(R.string.msg_team_settings_error_picture), closeDialogOnClickListener);
        }

    }

    /**
     * Fetches one game of the event with the coupon; the result comes back in OnGameGetCompleted.
     */
    private void loadGame(int eventCode, int gameCode, String coupon) {

        Log.d(TAG, "loadGame");

        lyt_background_task_progress_bar.setVisibility(View.VISIBLE);
        ((AnimationDrawable) img_loading_progress.getBackground()).start();

        GamesGetTask task = new GamesGetTask(this);
        task.setListener(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("GAME_EVENT_CODE", String.valueOf(eventCode));
        params.put("COUPON", coupon);
        params.put("GAME_CODE", String.valueOf(gameCode));
        task.execute(params);
    }

    @Override
    public void OnGameGetCompleted(GameGetResponse responseGetGame) {

        // The progress overlay started by updateTeam or loadGame is hidden here before either
        // outcome is handled.
        lyt_background_task_progress_bar.setVisibility(View.GONE);
        Log.d("DEVLOG", String.valueOf(responseGetGame));

        if (responseGetGame != null && "0".equals(responseGetGame.getStatus())) {
            GamesService.setActualGame(responseGetGame.getGame());
            switchToLoadGameResourcesActivity();
        }
        else {

            String errorMessage = "";

            if (responseGetGame != null) {

                // Status "556" is turned into a message from the status itself; any other error
                // status uses the response code instead.
                if (responseGetGame.getStatus().equals("556")) {
                    Log.e(TAG, "Game Disabled");
                    errorMessage = Commons.getStatusMessage(this, Integer.valueOf(responseGetGame.getStatus()));
                }
                else {
                    errorMessage = Commons.getStatusMessage(this, responseGetGame.getCode());
                }
            }
            else {
                errorMessage = getString(R.string.msg_backend_game_get_error);
            }

            // Any failure to fetch the game closes to login through the critical dialog listener.
            dialog = CommonDialogs.showMessageDialog(TeamSettingsActivity.this, getString(R.string.msg_title_error), errorMessage, closeCriticalDialogOnClickListener);
        }

    }

    private void switchToLoadGameResourcesActivity() {
        Log.d(TAG, "switchToLoadGameResourcesActivity");

        Intent nextActivity = new Intent(this, LoadGameResourcesActivity.class);
        startActivity(nextActivity);

        // Activity transition
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

        // finish removes this screen from the back stack, so Back from the next screen does not
        // return here; the same holds for the two switch methods below.
        finish();
    }

    private void switchToGameActivity() {
        Intent nextActivity = new Intent(this, GameActivity.class);
        startActivity(nextActivity);

        // Activity transition
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

        finish();
    }

    private void switchToLoginActivity() {
        Intent nextActivity = new Intent(this, LoginActivity.class);
        startActivity(nextActivity);

        // Activity transition
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

        finish();
    }

    @Override
    public void onBitmapLoadAndProcessCompleted(Bitmap bitmap, ImageView imageViewToUpdate, int borderSpace, int borderWith, int borderColor, int roundedCornerRadius) {

        // The square side is borderSpace for both width and height; the bitmap from the task is
        // shaped here on the UI thread before it is shown.
        imageViewToUpdate.setImageBitmap(BitmapUtils.getSquareRoundedShape(bitmap, borderSpace, borderSpace, roundedCornerRadius, borderWith, borderColor));

    }

    /**
     * Sends a diagnostic text to the backend tagged with the current event code and does not wait
     * for a result; it reads gameEvent, so it works only after init.
     */
    private void sendLogToBackend(String log) {

        LogsTask task = new LogsTask(this);
        Map<String, String> params = new HashMap<String, String>();
        String eventCodeToForward = Integer.toString(gameEvent.getCode());

        params.put("GAME_EVENT_CODE", eventCodeToForward);
        params.put("LOG", log);

        task.execute(params);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keeps a pending capture uri when the activity may be destroyed while the camera app is
        // in front.
        if(imageUri != null) {

            outState.putParcelable(STORE_IMAGE_URI, imageUri);

        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Runs after onStart and before onActivityResult and onResume, so the restored uri is in
        // place for whichever of them handles the photo.
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {

            imageUri = savedInstanceState.getParcelable(STORE_IMAGE_URI);

            sendLogToBackend("onRestoreInstanceState received imageUri: " + imageUri);
        }
    }
}
