/*
 * Hosts the effect picker screen: it decodes the image passed as cropimage_path, sized to the
 * smaller screen side capped by FilterHelper.sizes[0], enlarges it if small, and shows it. Each
 * effect button is held through a SoftReference and keyed by SketchType in three maps (button,
 * icon, title), which selectType uses to mark the chosen button with a checkmark overlay and
 * restore the previous one. Clicks go to ToolbarClickListener and processing callbacks to
 * ProcessCallback. Back returns to ImageCropActivity with the same output URI unless isBusy is
 * set. onDestroy stops the memory monitor, frees the source bitmap and clears the temp directory.
 */
package com.valtavik.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.valtavik.filters.BlackboardColorFilter;
import com.valtavik.filters.BlackboardFilter;
import com.valtavik.filters.ColorPencilFilter;
import com.valtavik.filters.ComicBWFilter;
import com.valtavik.filters.EightbitFilter;
import com.valtavik.filters.FilterBase;
import com.valtavik.filters.FilterHelper;
import com.valtavik.filters.GouacheFilter;
import com.valtavik.filters.HalftoneFilter;
import com.valtavik.filters.PassthroughFilter;
import com.valtavik.filters.PencilSketchFilter;
import com.valtavik.filters.PencilSketchFilter2;
import com.valtavik.filters.PrintFilter;
import com.valtavik.filters.SimpleSketchFilter;
import com.valtavik.filters.WaterColorFilter;
import com.valtavik.filters.WaterColorFilter2;
import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.storage.ImageStorage;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SketchEdit extends Activity {
	RelativeLayout topButtonLayout;

	/**
	 * Buttons are held through SoftReference and read back with get() and a cast, with no null
	 * check, so each lookup assumes the view is still reachable from the layout.
	 */
	SoftReference buttonEditBack;
	private SoftReference buttonEditSave;
	SoftReference buttonEditShare;
    private SoftReference buttonSketchNone;
    private SoftReference buttonPencilSketch;
    private SoftReference buttonPencilSketch2;
    private SoftReference buttonColorPencil;
    private SoftReference buttonWaterColor;
    private SoftReference buttonHalfTone;
    private SoftReference buttonSimpleSketch;
    private SoftReference buttonComicBw;
    private SoftReference button8Bit;
    private SoftReference buttonBlackBoard;
    private SoftReference buttonBlackBoardColor;
    private SoftReference buttonPrint;
    private SoftReference buttonBw;
    private SoftReference buttonGouache;

	/**
	 * While true, onKeyDown consumes the back key and the screen stays open.
	 */
	protected boolean isBusy = false;
    /**
     * Starts as a PassthroughFilter in onCreate; toSketchType and getEffectImageName map an effect
     * like this one to its type and file name.
     */
    FilterBase currentEffect = null;
	
	/**
	 * Owned here: upscaleIfSmall may replace it with a larger copy and recycle the first, and
	 * onDestroy recycles it.
	 */
	public Bitmap sourceBitmap;
    /**
     * Null until the first selectType call, which is why selectType skips restoring an old button
     * on that call.
     */
    private SketchType currentType = null;
	
	ImageView sketchImage;
    TextView sketchTitle;
	TextView progressText;
	LinearLayout progressLayout;
	HorizontalScrollView scrollView;

    private View.OnClickListener buttonClickListener;
    /**
     * The three maps share SketchType keys: buttonsByType holds the SoftReference to each effect
     * button, iconsByType its plain drawable id, and titlesByType its title string id. selectType
     * unboxes the map values, so a type missing from a map fails there.
     */
    private HashMap buttonsByType;
    private HashMap iconsByType;
    private HashMap titlesByType;

    com.valtavik.storage.MemoryMonitor memoryMonitor;
	
	Uri cropImageUri = null;
	Uri outputUri = null;
	
	/**
	 * Title size in pixels, read once in onCreate and reapplied by each selectType call.
	 */
	float titleTextSize = 0.0f;

    HashMap extraMap = new HashMap();

    boolean pending = false;
    /**
     * One callback object, created with this activity for both constructor arguments, is shared by
     * the effect filter, the memory monitor and the temp-directory cleanup.
     */
    ProcessCallback editListener = new ProcessCallback(this, this);

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sketch_edit);
    
        sketchImage = (ImageView)findViewById(R.id.imageSketch);

        // Both extras are optional; a missing one leaves its Uri null.
        if (getIntent().getStringExtra("output")!=null){
        	outputUri = Uri.parse(getIntent().getStringExtra("output"));
        }
        
        if (getIntent().getStringExtra("cropimage_path")!=null){
        	cropImageUri = Uri.parse(getIntent().getStringExtra("cropimage_path"));
        }

        // Quality 0 is selected for this screen, and the decode limit is taken from the first
        // entry of FilterHelper.sizes.
        FilterHelper.setQuality(0);
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        // The decode target is the smaller screen side, capped at that limit: a 720 x 1280 display
        // with a limit of 1024 gives 720.
        int minSide = Math.min(windowWidth, windowHeight);
        int maxSide = FilterHelper.sizes[0];

        minSide = Math.min(minSide, maxSide);

        sourceBitmap = BitmapUtils.decodeSampledBitmap(this, cropImageUri, minSide, true);
        // The decoded bitmap may be replaced by an enlarged copy; upscaleIfSmall returns null if
        // decoding gave null or a recycled bitmap.
        sourceBitmap = upscaleIfSmall(sourceBitmap);
        sketchImage.setImageBitmap(sourceBitmap);

        progressLayout = (LinearLayout)findViewById(R.id.progress_layout);
        progressText = (TextView)findViewById(R.id.progress_txt);

        // One ToolbarClickListener serves the top bar and every effect button.
        buttonClickListener = new ToolbarClickListener(this);

        // Back, share and save are cast to ImageButton, while the effect buttons below are cast to
        // AutoBgImageButton, so the layout must use those view types.
        buttonEditBack = new SoftReference(findViewById(R.id.btnEditBack));
        ((ImageButton)buttonEditBack.get()).setOnClickListener(buttonClickListener);

        buttonEditShare = new SoftReference(findViewById(R.id.btnEditShare));
        ((ImageButton)buttonEditShare.get()).setOnClickListener(buttonClickListener);

        buttonEditSave = new SoftReference(findViewById(R.id.btnEditSave));
        ((ImageButton)buttonEditSave.get()).setOnClickListener(buttonClickListener);
        
        buttonSketchNone = new SoftReference(findViewById(R.id.btnSketchNone));
        ((AutoBgImageButton)buttonSketchNone.get()).setOnClickListener(buttonClickListener);
        
        buttonPencilSketch = new SoftReference(findViewById(R.id.btnPencilSketch));
        ((AutoBgImageButton)buttonPencilSketch.get()).setOnClickListener(buttonClickListener);
        
        buttonColorPencil = new SoftReference(findViewById(R.id.btnColorPencil));
        ((AutoBgImageButton)buttonColorPencil.get()).setOnClickListener(buttonClickListener);

        buttonWaterColor = new SoftReference(findViewById(R.id.btnWaterColor));
        ((AutoBgImageButton)buttonWaterColor.get()).setOnClickListener(buttonClickListener);
        
        buttonHalfTone = new SoftReference(findViewById(R.id.btnHalfTone));
        ((AutoBgImageButton)buttonHalfTone.get()).setOnClickListener(buttonClickListener);
        
        buttonSimpleSketch = new SoftReference(findViewById(R.id.btnSimpleSketch));
        ((AutoBgImageButton)buttonSimpleSketch.get()).setOnClickListener(buttonClickListener);
        
        buttonComicBw = new SoftReference(findViewById(R.id.btnComicBW));
        ((AutoBgImageButton)buttonComicBw.get()).setOnClickListener(buttonClickListener);
        
        button8Bit = new SoftReference(findViewById(R.id.btn8Bit));
        ((AutoBgImageButton)button8Bit.get()).setOnClickListener(buttonClickListener);
        
        buttonBlackBoard = new SoftReference(findViewById(R.id.btnBlackBoard));
        ((AutoBgImageButton)buttonBlackBoard.get()).setOnClickListener(buttonClickListener);
        
        buttonBlackBoardColor = new SoftReference(findViewById(R.id.btnBlackBoardColor));
        ((AutoBgImageButton)buttonBlackBoardColor.get()).setOnClickListener(buttonClickListener);

        buttonPrint = new SoftReference(findViewById(R.id.btnPrint));
        ((AutoBgImageButton)buttonPrint.get()).setOnClickListener(buttonClickListener);

        buttonBw = new SoftReference(findViewById(R.id.btnBW));
        ((AutoBgImageButton)buttonBw.get()).setOnClickListener(buttonClickListener);

        buttonGouache = new SoftReference(findViewById(R.id.btnGouache));
        ((AutoBgImageButton)buttonGouache.get()).setOnClickListener(buttonClickListener);

        buttonPencilSketch2 = new SoftReference(findViewById(R.id.btnPencilSketch2));
        ((AutoBgImageButton)buttonPencilSketch2.get()).setOnClickListener(buttonClickListener);

        // Each of the fourteen types used on this screen is put into all three maps; adding an
        // effect means adding a button field and an entry in each.
        buttonsByType = new HashMap();

        buttonsByType.put(SketchType.Sketch_NONE, buttonSketchNone);
        buttonsByType.put(SketchType.Sketch_PENCIL_SKETCH, buttonPencilSketch);
        buttonsByType.put(SketchType.Sketch_COLOR_PENCIL, buttonColorPencil);
        buttonsByType.put(SketchType.Sketch_WATER_COLOR, buttonWaterColor);
        buttonsByType.put(SketchType.Sketch_HALF_TONE, buttonHalfTone);
        buttonsByType.put(SketchType.Sketch_SIMPLE_SKETCH, buttonSimpleSketch);
        buttonsByType.put(SketchType.Sketch_COMIC_BW, buttonComicBw);
        buttonsByType.put(SketchType.Sketch_8_BIT, button8Bit);
        buttonsByType.put(SketchType.Sketch_BLACK_BOARD, buttonBlackBoard);
        buttonsByType.put(SketchType.Sketch_BLACK_BOARD_COLOR, buttonBlackBoardColor);
        buttonsByType.put(SketchType.Sketch_PRINT, buttonPrint);
        buttonsByType.put(SketchType.Sketch_BW, buttonBw);
        buttonsByType.put(SketchType.Sketch_GOUACHE, buttonGouache);
        buttonsByType.put(SketchType.Sketch_PENCIL_SKETCH2, buttonPencilSketch2);

        iconsByType = new HashMap();

        iconsByType.put(SketchType.Sketch_NONE, R.drawable.noeffect);
        iconsByType.put(SketchType.Sketch_PENCIL_SKETCH, R.drawable.pencilsketch);
        iconsByType.put(SketchType.Sketch_COLOR_PENCIL, R.drawable.colorpencil);
        iconsByType.put(SketchType.Sketch_WATER_COLOR, R.drawable.watercolor);
        iconsByType.put(SketchType.Sketch_HALF_TONE, R.drawable.halftone);
        iconsByType.put(SketchType.Sketch_SIMPLE_SKETCH, R.drawable.simplesketch);
        iconsByType.put(SketchType.Sketch_COMIC_BW, R.drawable.comic_b_w);
        iconsByType.put(SketchType.Sketch_8_BIT, R.drawable.eightbit);
        iconsByType.put(SketchType.Sketch_BLACK_BOARD, R.drawable.blackboard);
        iconsByType.put(SketchType.Sketch_BLACK_BOARD_COLOR, R.drawable.blackboardcolor);
        iconsByType.put(SketchType.Sketch_PRINT, R.drawable.print);
        iconsByType.put(SketchType.Sketch_BW, R.drawable.b_w);
        iconsByType.put(SketchType.Sketch_GOUACHE, R.drawable.gouache);
        iconsByType.put(SketchType.Sketch_PENCIL_SKETCH2, R.drawable.pencilsketch2);

        titlesByType = new HashMap();

        titlesByType.put(SketchType.Sketch_NONE, R.string.sketch_title_none);
        titlesByType.put(SketchType.Sketch_PENCIL_SKETCH, R.string.sketch_title_pencilsketch);
        titlesByType.put(SketchType.Sketch_COLOR_PENCIL, R.string.sketch_title_colorpencil);
        titlesByType.put(SketchType.Sketch_WATER_COLOR, R.string.sketch_title_watercolor);
        titlesByType.put(SketchType.Sketch_HALF_TONE, R.string.sketch_title_halftone);
        titlesByType.put(SketchType.Sketch_SIMPLE_SKETCH, R.string.sketch_title_simplesketch);
        titlesByType.put(SketchType.Sketch_COMIC_BW, R.string.sketch_title_comic_B_W);
        titlesByType.put(SketchType.Sketch_8_BIT, R.string.sketch_title_8bit);
        titlesByType.put(SketchType.Sketch_BLACK_BOARD, R.string.sketch_title_blackboard);
        titlesByType.put(SketchType.Sketch_BLACK_BOARD_COLOR, R.string.sketch_title_blackboardcolor);
        titlesByType.put(SketchType.Sketch_PRINT, R.string.sketch_title_print);
        titlesByType.put(SketchType.Sketch_BW, R.string.sketch_title_bw);
        titlesByType.put(SketchType.Sketch_GOUACHE, R.string.sketch_title_gouache);
        titlesByType.put(SketchType.Sketch_PENCIL_SKETCH2, R.string.sketch_title_pencilsketch2);

        Typeface boldFonts = FontLoader.getTypeface(getApplicationContext());

        sketchTitle = (TextView)findViewById(R.id.txtSketchType);
        sketchTitle.setTypeface(boldFonts);
        sketchTitle.setTextColor(Color.BLACK);

        // The passthrough filter is the starting effect, matching the Sketch_NONE selection made
        // below.
        currentEffect = new PassthroughFilter(this, editListener);
        // getTextSize returns pixels, the unit selectType later applies with COMPLEX_UNIT_PX; a
        // zero reading falls back to the edit_title_size dimension.
        titleTextSize = sketchTitle.getTextSize();
        if ( titleTextSize == 0.0f ) {
            titleTextSize=getResources().getDimension(R.dimen.edit_title_size);
        }

        // Must come after the maps, the title view and titleTextSize are set, since selectType
        // reads all of them.
        selectType(SketchType.Sketch_NONE);

        ViewTreeObserver vto = sketchTitle.getViewTreeObserver();
		// The TitleLayoutListener is registered to run before each draw of the title's view tree.
		vto.addOnPreDrawListener(new TitleLayoutListener(this));

        // The memory monitor runs only when MemoryMonitor.enabled is set, and onDestroy stops it.
        if (com.valtavik.storage.MemoryMonitor.enabled){
            memoryMonitor = new com.valtavik.storage.MemoryMonitor(this, editListener);
            memoryMonitor.start();
        }

        logoLayout = (LinearLayout)findViewById(R.id.logo_lo);

        // Without an AdMobActivity instance the ad activity is started; otherwise its existing
        // AdView is reused and attached into logoLayout, which onDestroy and returnToCrop empty
        // again.
        if (AdMobActivity.instance == null){
            AdMobActivity.start(this);
        }else{
            adView = AdMobActivity.instance.getAdView();
            adHelper = new AdLoader();
            AdLoader.attach(this, adView, logoLayout);
        }
    }

    protected LinearLayout logoLayout;
    protected AdView adView;
    protected AdLoader adHelper;
    
    /**
     * Shorter-side target in pixels for upscaleIfSmall.
     */
    private static final int MINIMUM_SIZE = 640;

    /**
     * Enlarges a bitmap that is smaller than the window in both dimensions and whose shorter side
     * is under MINIMUM_SIZE, so that side reaches 640, unless that would exceed the window, in
     * which case it fits the window. Example: 400 x 300 on a 720 x 1280 window gives factor
     * 640/300 ≈ 2.13, or 853 x 640; 853 exceeds 720, so the factor becomes min(720/400, 1280/300)
     * = 1.8 and the result is 720 x 540. Other bitmaps are returned as passed.
     */
    protected final Bitmap upscaleIfSmall(Bitmap dst){
        if (dst == null || dst.isRecycled())return null;

        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        int windowHeight = getWindowManager().getDefaultDisplay().getHeight();

        int originalWidth = dst.getWidth();
        int originalHeight = dst.getHeight();

        if (originalWidth < windowWidth && originalHeight < windowHeight) {
            int minSize = Math.min(originalWidth,  originalHeight);
            if (minSize < MINIMUM_SIZE){
                float scaleFactor = (float) MINIMUM_SIZE / minSize;

                int newHeight = (int)FloatMath.floor(originalHeight*scaleFactor);
                int newWidth = (int)FloatMath.floor(originalWidth*scaleFactor);

                if (newWidth > windowWidth  || newHeight > windowHeight){
                    float scaleX = windowWidth * 1.0f / originalWidth;
                    float scaleY = windowHeight * 1.0f / originalHeight;
                    
                    scaleFactor = Math.min(scaleX, scaleY);
                }
                
                Matrix matrix = new Matrix();
                matrix.postScale(scaleFactor, scaleFactor);

                // Both possible factors exceed 1 here, so createBitmap makes a new, filtered
                // bitmap and the input is recycled; callers must use the returned bitmap, not the
                // one they passed in.
                Bitmap upScaled = Bitmap.createBitmap(dst, 0, 0, originalWidth, originalHeight, matrix, true);
                if (upScaled != null){
                    dst.recycle();

                    dst = upScaled;
                }
            }
        }

        return dst;
    }

    // Enables or disables the effect strip and the top button bar.
    final void setControlsEnabled(boolean enabled){
        // The views are looked up on the first call and cached in fields.
        if (scrollView == null){
            scrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
        }
        if (topButtonLayout == null){
            topButtonLayout = (RelativeLayout)findViewById(R.id.topButtonLayout);
        }
        scrollView.setEnabled(enabled);
        topButtonLayout.setEnabled(enabled);
    }

    /**
     * Tests run in order and the first matching class wins, so a filter subclass has to be tested
     * before its parent; an effect matching no branch, or null, yields null.
     */
    protected static SketchType toSketchType(FilterBase effect){
        SketchType type = null;

        if (effect instanceof PencilSketchFilter){
            type = SketchType.Sketch_PENCIL_SKETCH;
        }else if (effect instanceof PencilSketchFilter2){
            type = SketchType.Sketch_PENCIL_SKETCH2;
        }else if (effect instanceof ColorPencilFilter){
            type = SketchType.Sketch_COLOR_PENCIL;
        }else if (effect instanceof BlackboardColorFilter){
            type = SketchType.Sketch_BLACK_BOARD_COLOR;
        }else if (effect instanceof BlackboardFilter){
            type = SketchType.Sketch_BLACK_BOARD;
        }else if (effect instanceof WaterColorFilter){
            type = SketchType.Sketch_BW;
        }else if (effect instanceof ComicBWFilter){
            type = SketchType.Sketch_COMIC_BW;
        }else if (effect instanceof EightbitFilter){
            type = SketchType.Sketch_8_BIT;
        }else if (effect instanceof GouacheFilter){
            type = SketchType.Sketch_GOUACHE;
        }else if (effect instanceof HalftoneFilter){
            type = SketchType.Sketch_HALF_TONE;
        }else if (effect instanceof PassthroughFilter){
            type = SketchType.Sketch_NONE;
        }else if (effect instanceof PrintFilter){
            type = SketchType.Sketch_PRINT;
        }else if (effect instanceof WaterColorFilter2){
            type = SketchType.Sketch_WATER_COLOR;
        }else if (effect instanceof SimpleSketchFilter){
            type = SketchType.Sketch_SIMPLE_SKETCH;
        }

        return type;
    }

    /**
     * Maps an effect to its output file name through toSketchType, e.g. a PencilSketchFilter gives
     * pencil.png; the passthrough effect gives null, so callers must handle a null name.
     */
    public static String getEffectImageName(FilterBase effect){
        SketchType type = toSketchType(effect);

        String name = null;

        switch (type){
            case Sketch_NONE:
                break;
            case Sketch_SIMPLE_SKETCH:
                name = "simplesketch.png";
                break;
            case Sketch_8_BIT:
                name = "8bit.png";
                break;
            case Sketch_BLACK_BOARD:
                name = "blackboard.png";
                break;
            case Sketch_BLACK_BOARD_COLOR:
                name = "blackboardcolor.png";
                break;
            case Sketch_COLOR_PENCIL:
                name = "colorpencil.png";
                break;
            case Sketch_COMIC_BW:
                name = "comicbw.png";
                break;
            case Sketch_GOUACHE:
                name = "gouache.png";
                break;
            case Sketch_HALF_TONE:
                name = "halftone.png";
                break;
            case Sketch_PENCIL_SKETCH:
                name = "pencil.png";
                break;
            case Sketch_PENCIL_SKETCH2:
                name = "pencil2.png";
                break;
            case Sketch_PRINT:
                name = "print.png";
                break;
            case Sketch_BW:
                name = "bw.png";
                break;
            case Sketch_WATER_COLOR:
                name = "watercolor.png";
                break;
        }

        return name;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // While busy, the back key is consumed and the screen stays; otherwise
                // returnToCrop opens the crop screen and finishes this one before the default back
                // handling runs.
                if (isBusy){
                    return true;
                }

                returnToCrop();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy()
    {	
    	// Teardown stops the memory monitor, frees the source bitmap and removes the children of
    	// logoLayout so the shared AdView no longer has this layout as its parent.
    	if (memoryMonitor!=null){
        	memoryMonitor.stop();
        }
    	
        if (sourceBitmap!=null && !sourceBitmap.isRecycled()){
        	sourceBitmap.recycle();
        	sourceBitmap = null;
        }

        if (logoLayout != null){
            logoLayout.removeAllViews();
        }

        buttonsByType.clear();

        // The app's temporary directory, named by the app_name string, is emptied through
        // ImageStorage.
        ImageStorage.clearTempDir(this, editListener, getString(R.string.app_name));

        currentEffect = null;

        System.gc();

        super.onDestroy();
    }

    /**
     * Marks type as current: the title text and size are reset, the previously selected button
     * gets back its plain icon resource, and the new button gets its icon with the checkmark drawn
     * over it by BitmapUtils.addWatermark. Selecting the already current type restores its plain
     * icon and then overlays it again, so it stays marked.
     */
    public final void selectType(SketchType type){
        SketchType oldType = this.currentType;
        this.currentType = type;

        sketchTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        // Unboxing fails with a NullPointerException if type is null or absent from the map.
        int strId = (Integer)titlesByType.get(type);
        sketchTitle.setText(strId);

        int normalIconId = (Integer)iconsByType.get(type);
        Bitmap normalIcon = BitmapFactory.decodeResource(getResources(), normalIconId);
        Bitmap checkmark  = BitmapFactory.decodeResource(getResources(), R.drawable.selected);

        Bitmap selectedIcon = BitmapUtils.addWatermark(normalIcon, checkmark);
        if (oldType!=null){
            AutoBgImageButton oldButton = (AutoBgImageButton)((SoftReference)buttonsByType.get(oldType)).get();
            oldButton.setBackgroundResource((Integer)iconsByType.get(oldType));
        }

        AutoBgImageButton newButton = (AutoBgImageButton)((SoftReference)buttonsByType.get(type)).get();
        newButton.setBackgroundDrawable(new BitmapDrawable(getResources(), selectedIcon));
        // The decoded icon and checkmark are recycled after the overlay is built, so this relies
        // on addWatermark returning its own bitmap.
        normalIcon.recycle();
        checkmark.recycle();
    }

    /**
     * Leaves for the crop screen: clears the ad container, passes the same output URI back, and
     * finishes this activity so it is not kept in the back stack.
     */
    final void returnToCrop(){
        if (logoLayout != null){
            logoLayout.removeAllViews();
        }

        Intent intent = new Intent(this, ImageCropActivity.class);

        intent.putExtra("output", outputUri.toString());

        startActivity(intent);

        finish();
    }
}
