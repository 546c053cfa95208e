/*
 * Edits the font color of the current countdown with four seek bars, for transparency, red, green
 * and blue, and eight preset buttons, following the same pattern as FragmentBGColor. onCreate
 * loads the stored CountdownEntity. onCreateView binds widgets, restores the scroll offset kept in
 * a static field, registers listeners and then sets the bars from the entity's font color. Each
 * bar change sends all four current values to the hosting ManageCountDown through setFontColors,
 * and the presets work only by moving the bars.
 */
package com.cg.android.countdown.settings;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.cg.android.countdown.R;
import com.cg.android.countdown.database.CountdownEntity;
import com.cg.android.countdown.util.CgUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

public class FragmentFontColor extends Fragment implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {


    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    ObservableScrollView scrollView;
    /**
     * Shared across all instances: the latest newInstance call decides the offset applied on every
     * later layout.
     */
    static int ScrollY;
    CountdownEntity mCountdownEntity;

    public static FragmentFontColor newInstance(int scrollY, String param2) {
        FragmentFontColor fragment = new FragmentFontColor();
        ScrollY = scrollY;

        return fragment;
    }

    /**
     * The entity loaded here must not be null, because onCreateView reads its font color four
     * times.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get the stored current CountdownEntity
        mCountdownEntity = CgUtils.getCurrentCountdown(getActivity());

    }
    /**
     * Android recreates fragments through this no-argument constructor, so state has to come from
     * newInstance or the lifecycle methods rather than from constructor parameters.
     */
    public FragmentFontColor() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_font_color, container, false);
        initialise_widgets(layout);
        final Activity parentActivity = getActivity();
        // Scroll restoring and scroll callbacks apply only when the host implements
        // ObservableScrollViewCallbacks; other hosts still get working color controls.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            getArguments();
            // Deferred until after layout, so the scroll view's content has been measured when the
            // offset is applied.
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, ScrollY);
                }
            });
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // Registered before the bars are set, so the four setProgress calls below forward the
        // stored font color to the host one channel at a time. An opaque black 0xFF000000 gives
        // transparency 255 and 0 for the rest, and only bars whose value actually changes report
        // it.
        register_events();
        color_seekerTransparent.setProgress(Color.alpha(mCountdownEntity.getFontColor()));
        color_seekerRed.setProgress(Color.red(mCountdownEntity.getFontColor()));
        color_seekerGreen.setProgress(Color.green(mCountdownEntity.getFontColor()));
        color_seekerBlue.setProgress(Color.blue(mCountdownEntity.getFontColor()));

        return layout;
    }


    private void register_events(){
        color_seekerTransparent.setOnSeekBarChangeListener(this);
        color_seekerRed.setOnSeekBarChangeListener(this);
        color_seekerGreen.setOnSeekBarChangeListener(this);
        color_seekerBlue.setOnSeekBarChangeListener(this);
        redButton.setOnClickListener(this);
        lightredButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        purpleButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);

    }






    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Must run before register_events and before any bar is read, since both use these fields.
     */
    void initialise_widgets(View layout){
        scrollView=layout.findViewById(R.id.scroll);
        color_seekerTransparent=layout.findViewById(R.id.color_seekerTransparent);
        color_seekerRed=layout.findViewById(R.id.color_seekerRed);
        color_seekerGreen=layout.findViewById(R.id.color_seekerGreen);
        color_seekerBlue=layout.findViewById(R.id.color_seekerBlue);
        redButton=layout.findViewById(R.id.redButton);
        lightredButton=layout.findViewById(R.id.lightredButton);
        yellowButton=layout.findViewById(R.id.yellowButton);
        greenButton =layout.findViewById(R.id.greenButton);
        blueButton=layout.findViewById(R.id.blueButton);
        purpleButton=layout.findViewById(R.id.purpleButton);
        blackButton=layout.findViewById(R.id.blackButton);
        whiteButton=layout.findViewById(R.id.whiteButton);
    }

    /////Seek Bars
    SeekBar color_seekerTransparent;
    SeekBar color_seekerRed;
    SeekBar color_seekerGreen;
    SeekBar color_seekerBlue;
    ///COLOR TAPPING///
    //buttons
    ImageButton redButton;
    ImageButton lightredButton;
    ImageButton yellowButton;
    ImageButton greenButton;
    ImageButton blueButton;
    ImageButton purpleButton;
    ImageButton blackButton;
    ImageButton whiteButton;
    //layout
    LinearLayout layoutCountdown;

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Rebuilds the whole color from all four bars on each change, ignoring which bar moved and
     * whether the user moved it, so preset and initial updates reach the host too. The cast
     * succeeds only when the host is ManageCountDown.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        int alpha=color_seekerTransparent.getProgress();
        int r=color_seekerRed.getProgress();
        int  g=color_seekerGreen.getProgress();
        int b=color_seekerBlue.getProgress();
        ((ManageCountDown)getActivity()).setFontColors(alpha, r,g, b);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Presets use the same channel values as FragmentBGColor: alpha 255, then red, green and blue.
     * Each changed bar triggers onProgressChanged, so the host gets intermediate colors. Going
     * from black to the red preset (244, 67, 54), it first sees red 244 with green and blue at 0,
     * then green 67, then blue 54.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blackButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(0);
                color_seekerGreen.setProgress(0);
                color_seekerBlue.setProgress(0);
                break;
            case R.id.redButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(244);
                color_seekerGreen.setProgress(67);
                color_seekerBlue.setProgress(54);
                break;
            case R.id.lightredButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(152);
                color_seekerBlue.setProgress(0);
                break;
            case R.id.yellowButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(235);
                color_seekerBlue.setProgress(59);
                break;
            case R.id.whiteButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(255);
                color_seekerBlue.setProgress(255);
                break;
            case R.id.greenButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(76);
                color_seekerGreen.setProgress(175);
                color_seekerBlue.setProgress(80);
                break;
            case R.id.blueButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(3);
                color_seekerGreen.setProgress(169);
                color_seekerBlue.setProgress(244);
                break;
            case R.id.purpleButton:
                color_seekerTransparent.setProgress(255);
                color_seekerRed.setProgress(156);
                color_seekerGreen.setProgress(39);
                color_seekerBlue.setProgress(176);
                break;

        }
    }

    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);
    }

}
