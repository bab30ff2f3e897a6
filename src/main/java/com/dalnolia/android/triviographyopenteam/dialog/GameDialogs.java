/*
 * Builds, shows and returns the game's modal dialogs for goal details, answer results, message
 * sending, map type choice, map point help and team info. Every method follows the same sequence:
 * create a title-less Dialog from a layout, make it non-cancelable with a transparent window
 * background, fill its views from the model objects passed in, attach the caller's click
 * listeners, apply the regular font to the whole tree and a bold font to the title, optionally set
 * a window animation, then show it. The class keeps no state of its own. Shared game state is read
 * only through static GameEngineHelper calls. Back presses and outside taps are disabled, so
 * callers must dismiss the returned dialog from their own listeners.
 */
package com.dalnolia.android.triviographyopenteam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dalnolia.android.bitmap.BitmapLoadAndProcessTask;
import com.dalnolia.android.bitmap.BitmapUtils;
import com.dalnolia.android.bitmap.cache.BitmapFileCache;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.font.FontUtils;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.Goal;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.BaseSao;

import java.io.IOException;
import java.util.Locale;

/**
 * Has only static factory methods and no fields, so each call builds an independent Dialog. The
 * calls create and show windows, so they belong on the main thread with a context that can host a
 * window, such as an Activity.
 */
public class GameDialogs {

    @NonNull
    public static Dialog showGoalLocationDetails(Context context, Goal goal, View.OnClickListener closeListener) {

        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView; requesting window
        // features after the content is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.goal_location_dialog);
        // With both flags false, neither the back key nor a tap outside closes the dialog. Only
        // the listeners wired below can end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's own background is drawn, not the
        // platform's default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.goal_dialog_title);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // The image comes from the local file cache, not the network. On an IOException the trace
        // is printed and bitmap stays null, so the dialog still opens, just without the goal
        // picture.
        String imagePath = goal.getImage();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFileCache.INSTANCE.get(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bitmap != null) {
            ImageView imgQuiz = (ImageView) dialog.findViewById(R.id.goal_location_image);

            // The picture is squared to half the screen width: on a 1080 px wide screen it is
            // drawn 540 x 540 with 16 px corners and a 4 px border.
            int imgSize = (int) (metrics.widthPixels * 0.5f);
            int imgCornerRadious = 16;
            int imgBorderWidth = 4;
            int imgBorderColor = ContextCompat.getColor(context, R.color.img_border_color);
            imgQuiz.setImageBitmap(BitmapUtils.getSquareRoundedShape(bitmap,imgSize,imgSize,imgCornerRadious,imgBorderWidth,imgBorderColor));
        }

        TextView goalLocDescription = (TextView) dialog.findViewById(R.id.goal_location_description);
        goalLocDescription.setText(goal.getDescription());

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.goal_dialog_cancel_button);
        // The listener receives only the clicked View, so the caller keeps the returned Dialog to
        // dismiss it here.
        btnClose.setOnClickListener(closeListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        // Climbs from the content view to the window's root, so the font pass reaches every view
        // in the dialog, including the title.
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);
        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        // Runs after the whole-tree pass, so if both passes touch the title, the bold font is the
        // last one applied.
        boldFont.updateFonts(title);

        // The dialog is already visible when returned; callers must not call show() again.
        dialog.show();
        return dialog;
    }

    @NonNull
    public static Dialog showSendMessage(Context context, View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
        // Uses the same layout and view ids as showSendMessageToTeam. The two differ only in the
        // label text, so layout changes affect both.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_message_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.txt_send_message_title);

        TextView txtSendMessage = (TextView) dialog.findViewById(R.id.txt_send_message_label);
        // The label is a fixed hint string with no placeholders, unlike the team variant.
        String message = context.getString(R.string.send_message_dialog_hint);
        txtSendMessage.setText(message);

        ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.send_message_dialog_cancel_button);
        btnCancel.setOnClickListener(cancelListener);

        ImageButton btnSend = (ImageButton) dialog.findViewById(R.id.send_message_dialog_accept_button);
        btnSend.setOnClickListener(acceptListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        dialog.show();
        return dialog;
    }

    @NonNull
    public static Dialog showSendMessageToTeam(Context context,  Team team, View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_message_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.txt_send_message_title);

        TextView txtSendMessage = (TextView) dialog.findViewById(R.id.txt_send_message_label);
        // The team's name fills the format string's placeholder. If the string resource has no
        // placeholder, String.format drops the extra argument and the name is silently lost. A
        // null team throws here before anything is shown.
        String message = String.format(Locale.getDefault(), context.getString(R.string.send_message_dialog_hint_for_team), team.getName());
        txtSendMessage.setText(message);

        ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.send_message_dialog_cancel_button);
        btnCancel.setOnClickListener(cancelListener);

        ImageButton btnSend = (ImageButton) dialog.findViewById(R.id.send_message_dialog_accept_button);
        btnSend.setOnClickListener(acceptListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        dialog.show();
        return dialog;
    }

    @NonNull
    public static Dialog showMapTypeSelect(Context context, int mapTypeSelected, View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.map_type_select_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.map_type_select_dialog_title);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // getDimension returns pixels, so dividing by density gives a dp figure, which is then
        // applied as sp. For example, a 16dp dimension at density 2 is 32 px, and 32 / 2 = 16, set
        // as 16sp. That matches the dimension at the default font scale and grows with the user's
        // text size setting.
        float textSize = context.getResources().getDimension(R.dimen.game_quiz_dialog_options_size) / metrics.density;

        RadioGroup rgMapTypes = (RadioGroup)dialog.findViewById(R.id.map_type_options_group);

        AppCompatRadioButton normal = new AppCompatRadioButton(context);
        // Each button's view id is the GoogleMap map type constant itself. The RadioGroup's
        // checked id can therefore be passed straight to the map as its type, with no lookup
        // table.
        normal.setId(GoogleMap.MAP_TYPE_NORMAL);
        normal.setText(context.getString(R.string.map_type_select_dialog_normal));
        normal.setTextColor(context.getResources().getColor(R.color.text_group_color));
        // At most one button matches the given type. A value outside the four constants, such as
        // the none type, leaves every button unchecked.
        if (mapTypeSelected == GoogleMap.MAP_TYPE_NORMAL) { normal.setChecked(true); }
        normal.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        normal.setButtonDrawable(R.drawable.custom_radio);
        // Padding is given in raw pixels, so the gap between the radio drawable and its text
        // shrinks visually on denser screens.
        normal.setPadding(16,0,0,0);
        // Buttons are added in order normal, hybrid, satellite, terrain, after any children the
        // layout already declares. A button checked before addView becomes the group's checked id
        // once added.
        rgMapTypes.addView(normal);

        AppCompatRadioButton hybrid = new AppCompatRadioButton(context);
        hybrid.setId(GoogleMap.MAP_TYPE_HYBRID);
        hybrid.setText(context.getString(R.string.map_type_select_dialog_hybrid));
        hybrid.setTextColor(context.getResources().getColor(R.color.text_group_color));
        if (mapTypeSelected == GoogleMap.MAP_TYPE_HYBRID) { hybrid.setChecked(true); }
        hybrid.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        hybrid.setButtonDrawable(R.drawable.custom_radio);
        hybrid.setPadding(16,0,0,0);
        rgMapTypes.addView(hybrid);

        AppCompatRadioButton satellite = new AppCompatRadioButton(context);
        satellite.setId(GoogleMap.MAP_TYPE_SATELLITE);
        satellite.setText(context.getString(R.string.map_type_select_dialog_satellite));
        satellite.setTextColor(context.getResources().getColor(R.color.text_group_color));
        if (mapTypeSelected == GoogleMap.MAP_TYPE_SATELLITE) { satellite.setChecked(true); }
        satellite.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        satellite.setButtonDrawable(R.drawable.custom_radio);
        satellite.setPadding(16,0,0,0);
        rgMapTypes.addView(satellite);

        AppCompatRadioButton terrain = new AppCompatRadioButton(context);
        terrain.setId(GoogleMap.MAP_TYPE_TERRAIN);
        terrain.setText(context.getString(R.string.map_type_select_dialog_terrain));
        terrain.setTextColor(context.getResources().getColor(R.color.text_group_color));
        if (mapTypeSelected == GoogleMap.MAP_TYPE_TERRAIN) { terrain.setChecked(true); }
        terrain.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        terrain.setButtonDrawable(R.drawable.custom_radio);
        terrain.setPadding(16,0,0,0);
        rgMapTypes.addView(terrain);

        ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.map_type_select_dialog_cancel_button);
        btnCancel.setOnClickListener(cancelListener);

        ImageButton btnAccept = (ImageButton) dialog.findViewById(R.id.map_type_select_dialog_accept_button);
        btnAccept.setOnClickListener(acceptListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        // The window animation is set before show() so it applies to the window as it first
        // appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingFromTopDialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Shows the quiz image, the correct answer and either a score message or a challenge message.
     * sendMessageListener may be null, which hides the send-message button.
     */
    @NonNull
    public static Dialog showQuestionAnsweredCorrectly(Context context,Quiz quiz, int scoreToIncrease, View.OnClickListener closeListener, View.OnClickListener sendMessageListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.question_answered_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // If last quiz is a quiz child then specific message is shown
        String approvalMessage;
        // Depends on state GameEngineHelper holds from the last answered quiz. In the challenge
        // case scoreToIncrease is ignored, and the title carries no score.
        if (GameEngineHelper.wasLastQuizChild()) {
            approvalMessage = context.getString(R.string.quiz_challenge_answered_ok_title);
        } else {
            // The score is inserted through the localized format string, e.g. scoreToIncrease 10
            // fills the string's integer placeholder with "10".
            approvalMessage = String.format(Locale.getDefault(), context.getString(R.string.quiz_answered_ok_title), scoreToIncrease);
        }

        TextView title = (TextView) dialog.findViewById(R.id.questions_score_title);
        TextView hint = (TextView) dialog.findViewById(R.id.questions_answer_correct_hint);

        title.setText(approvalMessage);
        // The correct answer is shown as the hint even though the player got it right.
        hint.setText(quiz.getQuizAnswer());

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        String imagePath = quiz.getQuizImage();
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFileCache.INSTANCE.get(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ImageView imgQuiz = (ImageView) dialog.findViewById(R.id.question_dialog_image);

            int imgSize = metrics.widthPixels;
            int imgCornerRadious = 16;
            int imgBorderWidth = 4;
            int imgBorderColor = ContextCompat.getColor(context, R.color.img_border_color);

            // Unlike the other dialogs, the image keeps the bitmap's own width and height instead
            // of being scaled to a fraction of the screen. A large cached image is drawn at full
            // size.
            imgQuiz.setImageBitmap(BitmapUtils.getSquareRoundedShape(bitmap, bitmap.getWidth(), bitmap.getHeight(), imgCornerRadious, imgBorderWidth, imgBorderColor));
        }

        ImageButton imgAccept = (ImageButton) dialog.findViewById(R.id.questions_dialog_accept_button);
        imgAccept.setOnClickListener(closeListener);

        ImageButton imgSendMessage = (ImageButton) dialog.findViewById(R.id.questions_dialog_send_message_button);
        // The button shows only when the current quiz progress is complete and a listener was
        // supplied. Passing null is the caller's way to suppress it.
        if (GameEngineHelper.getActualQuizProgress().isQuizCompleted() && sendMessageListener != null) {
            imgSendMessage.setVisibility(View.VISIBLE);
            imgSendMessage.setOnClickListener(sendMessageListener);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the accept button does not
            // shift position between the two cases.
            imgSendMessage.setVisibility(View.INVISIBLE);
        }

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);
        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        dialog.show();
        return dialog;
    }

    @NonNull
    public static Dialog showQuestionAnsweredWrong(Context context, Quiz quiz, View.OnClickListener clickListener) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.question_answered_wrong_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        String imagePath = quiz.getQuizImage();
        Bitmap bitmap = null;
        try {
            // Same cache lookup as the goal dialog: a failed read leaves the layout's default
            // image in place.
            bitmap = BitmapFileCache.INSTANCE.get(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ImageView imgQuiz = (ImageView) dialog.findViewById(R.id.question_wrong_dialog_image);
            // Scaled to 40% of the screen width, e.g. 432 x 432 px on a 1080 px screen. That is
            // smaller than the goal dialog's 50%.
            int imgSize = (int) (metrics.widthPixels * 0.4f);
            int imgCornerRadious = 16;
            int imgBorderWidth = 4;
            int imgBorderColor = ContextCompat.getColor(context, R.color.img_border_color);
            imgQuiz.setImageBitmap(BitmapUtils.getSquareRoundedShape(bitmap, imgSize, imgSize, imgCornerRadious, imgBorderWidth, imgBorderColor));
        }

        TextView title = (TextView) dialog.findViewById(R.id.question_wrong_dialog_title);
        title.setText(context.getString(R.string.quiz_answered_wrong_title));

        TextView message = (TextView) dialog.findViewById(R.id.question_wrong_message);
        message.setText(context.getString(R.string.quiz_answered_wrong_message));

        TextView hint = (TextView) dialog.findViewById(R.id.question_wrong_correct_answer_hint);
        // The correct answer is revealed even on a wrong answer.
        hint.setText(quiz.getQuizAnswer());

        ImageButton imgAccept = (ImageButton) dialog.findViewById(R.id.questions_dialog_accept_button);
        imgAccept.setOnClickListener(clickListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        dialog.show();
        return dialog;
    }

    @NonNull
    public static Dialog showPOIsHelp(Context context,View.OnClickListener clickListener) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pois_help_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the title is looked up for styling. All help text comes from the layout itself, so
        // no model data is needed.
        TextView title = (TextView) dialog.findViewById(R.id.pois_help_dialog_name);

        ImageButton imgAccept = (ImageButton) dialog.findViewById(R.id.image_pois_accept);
        imgAccept.setOnClickListener(clickListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(title);

        // Slides in from the bottom, the opposite direction to the map type dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingFromBottomDialogAnimation;
        dialog.show();
        return dialog;
    }

    /**
     * Shows caller-provided text as is, with no format step. There is no bold title pass because
     * this layout's title is not looked up.
     */
    public static Dialog showSendFixedMessage(Context context, String message, View.OnClickListener acceptListener, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send_fixed_message_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtSendMessage = (TextView) dialog.findViewById(R.id.txt_message);
        txtSendMessage.setText(message);

        ImageButton btnCancel = (ImageButton) dialog.findViewById(R.id.send_message_dialog_cancel_button);
        btnCancel.setOnClickListener(cancelListener);

        ImageButton btnSend = (ImageButton) dialog.findViewById(R.id.send_message_dialog_accept_button);
        btnSend.setOnClickListener(acceptListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        // Shares the growing animation with the team info dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowingDialogAnimation;
        dialog.show();
        return dialog;
    }

    public static Dialog showTeamInfo(Context context, Team team, View.OnClickListener acceptListener, View.OnClickListener mailClickListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.team_info_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_team_info_title);

        TextView txtTeamName = (TextView) dialog.findViewById(R.id.txt_team_info_name);
        txtTeamName.setText(team.getName());

        TextView txtTeamScore = (TextView) dialog.findViewById(R.id.txt_team_info_score);
        // The score is formatted with the default locale, so in some locales the digits appear in
        // a non-Latin numeral script. %d requires getScore to return an integral type.
        txtTeamScore.setText(String.format(Locale.getDefault(), "%d", team.getScore()));

        ImageView image = (ImageView) dialog.findViewById(R.id.img_team_info);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The image target width is 40% of the screen width, e.g. 432 px on a 1080 px screen. It
        // is used for both the remote and the bundled picture.
        float imgWidth = metrics.widthPixels * 0.4f;

        ImageButton imgBntAccept = (ImageButton) dialog.findViewById(R.id.img_teams_stats_accept);
        imgBntAccept.setOnClickListener(acceptListener);

        ImageButton imgBntEmail = (ImageButton) dialog.findViewById(R.id.img_teams_stats_mail);
        imgBntEmail.setOnClickListener(mailClickListener);

        // Updating fonts
        FontUtils regularFont = new FontUtils(context, "fonts/OpenSans-Regular.ttf");
        View rootView = dialog.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        regularFont.updateFonts((ViewGroup) rootView);

        // The title gets the extra-bold face. The variable is then reused for the plain bold face
        // applied to the score.
        FontUtils boldFont = new FontUtils(context, "fonts/OpenSans-ExtraBold.ttf");
        boldFont.updateFonts(txtTitle);
        boldFont = new FontUtils(context, "fonts/OpenSans-Bold.ttf");
        boldFont.updateFonts(txtTeamScore);

        dialog.getWindow().getAttributes().windowAnimations = R.style.GrowingDialogAnimation;
        // The dialog is shown before the image is set up, so a remote team picture appears only
        // after the background task finishes.
        dialog.show();

        //setup image
        int corners = 16;
        int borderSize = 4;
        int borderColor = ContextCompat.getColor(context, R.color.img_border_color);

        // A null picture path falls back to the bundled group icon. A non-null path, even an empty
        // one, goes to the network loader.
        if (team.getPicture() != null) {

            // The picture value is appended directly to the team assets base URL, so it must be a
            // path relative to that base.
            String url = BaseSao.getTeamAssetsUrl(context) + team.getPicture();

            System.out.println("Team image : " + url);

            // Downloading and shaping run in the task, off the main thread. The target view,
            // width, border and corners are passed so the task can set the finished bitmap itself.
            // A new task is needed for each call, since an AsyncTask-style task can be executed
            // only once.
            BitmapLoadAndProcessTask loadTask = new BitmapLoadAndProcessTask(null,image,url,(int)imgWidth,borderSize,borderColor,corners);
            loadTask.execute();
        } else {
            Resources res = context.getResources();
            // The bundled icon is decoded and shaped synchronously with the same size, corners and
            // border as the remote image, so both paths look alike.
            Bitmap bitmap = BitmapFactory.decodeResource(res,R.drawable.ic_group_white);
            image.setImageBitmap(BitmapUtils.getSquareRoundedShape(bitmap,(int)imgWidth,(int)imgWidth,corners,borderSize,borderColor));
        }
        // The dialog returned is already showing, and its image may still be loading.
        return dialog;
    }
}
