/*
 * Draws the game state on a Google Map as markers for the team's quizzes, the goal, other recently
 * active teams and the device's own position. updateMarkers is the entry point: it clears the map,
 * reads the current game and team from GamesService and TeamsService, and calls the addMarkerFrom…
 * methods for each item. Each add method builds a MarkerOptions whose title is one of the
 * MARKER_TYPE_ constants and whose snippet holds the quiz or team code, or is empty. Icons are
 * drawable resources decoded at their raw pixel size and rescaled to a size based on screen
 * density. Quizzes still pending get a composite bitmap that shows the available score.
 */
package com.dalnolia.android.triviographyopenteam.activity.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalnolia.android.location.LocationData;
import com.dalnolia.android.triviographyopenteam.R;
import com.dalnolia.android.triviographyopenteam.game.GameEngineHelper;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Goal;
import com.dalnolia.android.triviographyopenteam.model.Quiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.service.GamesService;
import com.dalnolia.android.triviographyopenteam.service.TeamsService;

import java.util.Date;

public class MarkersHelper {

	/**
	 * Heights are in density-independent units and become pixels through getReferenceHeight and
	 * getWalkingReferenceHeight, e.g. 25 at density 2.0 gives 50 px.
	 */
	private static final int MARKER_HEIGHT = 25;
	private static final int WALKING_HEIGHT = 50;
	
	/**
	 * Every add method stores one of these strings as the marker title, so the title alone tells
	 * which kind of marker was tapped or listed.
	 */
	public static final String MARKER_TYPE_OTHER_TEAM = "Other team"; 
	public static final String MARKER_TYPE_GOAL = "Goal";
	public static final String MARKER_TYPE_LOCAL = "Own Team";
	public static final String MARKER_TYPE_QUIZ = "Quiz";
	
	private static final float MARKER_OPACITY = 1;
	/**
	 * An anchor of (0.5, 0.5) puts the icon's centre on the coordinate, not its bottom edge.
	 */
	private static final float MARKER_ANCHOR_X=0.5f;
	private static final float MARKER_ANCHOR_Y=0.5f;
	
	/**
	 * Returns silently when the map or goal is null. Otherwise adds a square goal icon, one
	 * reference height on each side, with an empty snippet.
	 */
	public static void addMarkerFromGoal(Context context, GoogleMap mMap, Goal goal){
		if (mMap==null||goal==null)
			return;
		
		MarkerOptions markerOptions = new MarkerOptions()
    	.position(new LatLng(goal.getLatitude(),goal.getLongitude()))
    	.anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
		markerOptions.snippet("");
		markerOptions.title(MarkersHelper.MARKER_TYPE_GOAL);
    	markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_award_marker, getReferenceHeight(context), getReferenceHeight(context))))
        .alpha(MARKER_OPACITY)
        .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    	mMap.addMarker(markerOptions);
	}
	
	/**
	 * Only the map is null-checked, so location must be non-null or building the LatLng throws.
	 */
	public static void addMarkerFromLocal(Context context, GoogleMap mMap, Team team, LocationData location){
		if (mMap==null)
			return;
		
    	MarkerOptions markerOptions = new MarkerOptions()
    	.position(new LatLng(location.latitude,location.longitude))
    	.anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    	markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_walking, getReferenceHeight(context), getReferenceHeight(context))))
            .alpha(MARKER_OPACITY)
            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    	markerOptions.snippet("");
    	markerOptions.title(MarkersHelper.MARKER_TYPE_LOCAL);
    	mMap.addMarker(markerOptions);
	}
	
	/**
	 * Skips teams with no location, and teams whose last update is older than the
	 * inactivity_cut_off_millis resource. For example, with a 60000 ms cut-off an update 90 s old
	 * gives 90000 > 60000 and no marker. getLastLocationUpdate must be non-null once a location
	 * exists. The snippet carries the team code.
	 */
	public static void addMarkerFromTeamLocation(Context context, GoogleMap mMap, Team team){
		if (mMap==null||team==null||team.getLocation()==null)
			return;
		
		Date dateNow = new Date();
		if(dateNow.getTime()-team.getLastLocationUpdate().getTimeInMillis()>context.getResources().getInteger(R.integer.inactivity_cut_off_millis))
			return;
		
    	MarkerOptions markerOptions = new MarkerOptions()
    	.position(new LatLng(team.getLocation().latitude,team.getLocation().longitude))
    	.anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    	markerOptions.snippet(String.valueOf(team.getCode()));
    	markerOptions.title(MarkersHelper.MARKER_TYPE_OTHER_TEAM);
    	markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_mischievous, getReferenceHeight(context), getReferenceHeight(context))))
            .alpha(MARKER_OPACITY)
            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    	mMap.addMarker(markerOptions);
	}
	
	
	
	/**
	 * Chooses the icon from status. 0 and 1 get score markers over two pending icons. 2 and 3 both
	 * get the answered-ok icon, and 4 the answered-wrong icon. Any other status sets neither icon
	 * nor anchor, so the marker is added with the Maps default icon and anchor.
	 */
	public static void addMarkerFromQuiz(Context context, GoogleMap mMap, Quiz quiz, int status){
		if (mMap==null||quiz==null)
			return;
		
		MarkerOptions markerOptions = new MarkerOptions()
    	.position(new LatLng(quiz.getLatitude(),quiz.getLongitude()));
		markerOptions.snippet(String.valueOf(quiz.getCode()));
    	markerOptions.title(MarkersHelper.MARKER_TYPE_QUIZ);
    	switch (status) {
    		case 0:
    			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createScoreMarker(context, GameEngineHelper.getAvailableScoreForQuiz(quiz), R.drawable.ic_question_pending_all)))
	            .alpha(MARKER_OPACITY)
	            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    			break;
    		case 1:
    			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createScoreMarker(context, GameEngineHelper.getAvailableScoreForQuiz(quiz), R.drawable.ic_question_pending_us)))
	            .alpha(MARKER_OPACITY)
	            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    			break;
    		case 2:
    			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_question_answered_ok, getReferenceHeight(context), getReferenceHeight(context))))
	            .alpha(MARKER_OPACITY)
	            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    			break;
    		case 3:
    			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_question_answered_ok, getReferenceHeight(context), getReferenceHeight(context))))
	            .alpha(MARKER_OPACITY)
	            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
    			break;
    		case 4:
    			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkersHelper.resizeMapIcon(context, R.drawable.ic_question_answered_wrong, getReferenceHeight(context), getReferenceHeight(context))))
	            .alpha(MARKER_OPACITY)
	            .anchor(MARKER_ANCHOR_X, MARKER_ANCHOR_Y);
		}
    	
    	mMap.addMarker(markerOptions);
	}
	
	/**
	 * Setting inScaled to false decodes the resource at its stored pixel size, with no density
	 * scaling, before it is stretched to exactly width by height. The aspect ratio is not kept.
	 */
	private static Bitmap resizeMapIcon(Context context, int resourceId, int width, int height){
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inScaled = false;
	    Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
	    return Bitmap.createScaledBitmap(bitMap, width, height, true);
	}

	private static int getReferenceHeight(Context context){
		// Pixel height is 25 dp times density, truncated by the int cast. Density 1.5 gives 37.5,
		// which becomes 37 px.
		return (int) (MARKER_HEIGHT * context.getResources().getDisplayMetrics().density);
	}
	
	private static int getWalkingReferenceHeight(Context context){
		return (int) (WALKING_HEIGHT * context.getResources().getDisplayMetrics().density);
	}
	
	/**
	 * Builds a bitmap twice as wide as it is tall. The icon is drawn as a centred square and the
	 * score is drawn over its lower part. With a 50 px reference height the bitmap is 100×50, the
	 * text size is 25 and the icon fills x 25..74, y 0..49.
	 */
	public static Bitmap createScoreMarker(Context context, int score,int resourceId){
		int markerWidth=2*getReferenceHeight(context);
		int markerHeight=getReferenceHeight(context);
		int textSize=markerWidth/4;
		
		Bitmap markerBitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inScaled = false;
        Bitmap markerImage = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        Paint paint = new Paint();
        paint.setAntiAlias(true); 
        paint.setFilterBitmap(true);
        
        int left=(markerWidth-markerHeight)/2;
        // The source rect is the whole decoded image. The destination is a square of side
        // markerHeight that starts at left, so the image is scaled into the middle of the wider
        // canvas.
        canvas.drawBitmap(markerImage, new Rect(0,0,markerImage.getWidth(),markerImage.getHeight()), new Rect(left,0,left+markerHeight-1,markerHeight-1), paint);
        String text=String.valueOf(score);
        
        // The typeface is loaded from assets again on each call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-CondBold.ttf");
        
        Paint paintWhiteBold = new Paint();  
        paintWhiteBold.setTypeface(typeface);
        paintWhiteBold.setAntiAlias(true);
        paintWhiteBold.setFilterBitmap(true);
  		paintWhiteBold.setARGB(0xff, 0xc5, 0xc8, 0xe5);
  		paintWhiteBold.setTextSize(textSize);
  		paintWhiteBold.setTextAlign(Paint.Align.CENTER);
  		paintWhiteBold.setStyle(Paint.Style.STROKE);
  		paintWhiteBold.setStrokeWidth(3);
  		// The light outline is drawn first and the blue fill drawn on top at the same spot, which
  		// leaves a 3 px outline around the digits. Subtracting descent from the bottom keeps
  		// descenders inside the bitmap.
  		canvas.drawText(text, markerWidth/2,markerHeight - (int)paintWhiteBold.descent(), paintWhiteBold);
  		
        Paint paintBlueBold = new Paint();  
        paintBlueBold.setTypeface(typeface);
        paintBlueBold.setAntiAlias(true);
        paintBlueBold.setFilterBitmap(true);
        paintBlueBold.setARGB(0xff, 0x2e, 0x41, 0x98);
        paintBlueBold.setTextSize(textSize);
        paintBlueBold.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, markerWidth/2,markerHeight - (int)paintBlueBold.descent(), paintBlueBold);
        return markerBitmap;
	}
	
	/**
	 * Removes everything on the map first, then redraws only when game, team, team list and the
	 * team's quiz list all exist. Otherwise the map is left empty. Markers go on in this order:
	 * the team's own quizzes, the goal, every other team, then the device position if one was
	 * given. A quiz code that getQuiz cannot resolve yields null, and addMarkerFromQuiz skips it.
	 */
	public static void updateMarkers(Context context, GoogleMap mMap, Location location){
		if (mMap==null)
			return;
			
		mMap.clear();
		
		if (GamesService.getActualGame()!=null&&TeamsService.getActualTeam()!=null&&TeamsService.getAll()!=null&&TeamsService.getActualTeam().getGameTeamQuizzes()!=null){
			for (GameTeamQuiz gameTeamQuiz : TeamsService.getActualTeam().getGameTeamQuizzes()){
				if (gameTeamQuiz.getTeamCode()==TeamsService.getActualTeam().getCode())
					MarkersHelper.addMarkerFromQuiz(context, mMap, GamesService.getActualGame().getQuiz(gameTeamQuiz.getQuizCode()), gameTeamQuiz.getStatus());
			}
			MarkersHelper.addMarkerFromGoal(context, mMap, GamesService.getActualGame().getGoal());
			
			for (Team team : TeamsService.getAll()){
				// Teams are compared by code, so the current team is never drawn as an "Other
				// team" marker.
				if (!team.getCode().equals(TeamsService.getActualTeam().getCode()))
					MarkersHelper.addMarkerFromTeamLocation(context, mMap, team);
			}
					
			if (location!=null)
				MarkersHelper.addMarkerFromLocal(context, mMap, TeamsService.getActualTeam(), new LocationData(location.getLatitude(),location.getLongitude()));
		}
	}
}
