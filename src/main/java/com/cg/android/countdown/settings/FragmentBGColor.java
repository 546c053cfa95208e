/*
 * Edits the background color of the current countdown through four seek bars, for alpha, red,
 * green and blue, plus eight preset buttons. onCreate loads the stored CountdownEntity.
 * onCreateView binds the widgets, restores the scroll offset, registers listeners and then sets
 * the bars from the entity's background color. Every bar change, whether from the user, a preset
 * or that initial setup, reads all four bars and passes them to the hosting ManageCountDown
 * through setLayout_background, so the host must be that activity. Presets change nothing
 * directly; they only move the bars and let the change listener do the rest.
 */
package com.cg.android.countdown.settings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class FragmentBGColor  extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ObservableScrollView scrollView;
    CountdownEntity mCountdownEntity;
    /**
     * Static, so every instance shares it; each newInstance call overwrites it, and the next
     * layout of any instance scrolls to that offset.
     */
    static int ScrollY;
    public static FragmentBGColor newInstance(int scrollY, String param2) {
        FragmentBGColor fragment = new FragmentBGColor();
        ScrollY = scrollY;

        return fragment;
    }

    public FragmentBGColor() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get the stored current CountdownEntity
        mCountdownEntity = CgUtils.getCurrentCountdown(getActivity());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragmen_bgcolor, container, false);
        initialise_widgets(layout);
        final Activity parentActivity = getActivity();
        // Only a host that implements the scroll callbacks has the saved offset restored and
        // receives scroll events from this page.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            getArguments();
            // The scroll waits until layout has run, so the content has its measured height when
            // the offset is applied.
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, ScrollY);
                }
            });
            scrollView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // Listeners go on before the bars are set, so the setProgress calls below push the stored
        // color to the host. For a stored color of 0x80FF0000, the bars become alpha 128, red 255,
        // green 0 and blue 0. A SeekBar reports only actual changes, so a bar already at its value
        // sends nothing.
        register_events();
        int bgColor=mCountdownEntity.getBackgroundColor();
        colorSeekBarAlpha.setProgress(Color.alpha(bgColor));
        color_seekerRed.setProgress(Color.red(bgColor));
        color_seekerGreen.setProgress(Color.green(bgColor));
        color_seekerBlue.setProgress(Color.blue(bgColor));
        return layout;

    }

    @Override
    public void onPause() {
        super.onPause();

    }
    /**
     * Needs initialise_widgets to have run first, or every field used here is still null.
     */
    private void register_events(){
        redButton.setOnClickListener(this);
        lightredButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        purpleButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        whiteButton.setOnClickListener(this);
        colorSeekBarAlpha.setOnSeekBarChangeListener(this);
        color_seekerRed.setOnSeekBarChangeListener(this);
        color_seekerGreen.setOnSeekBarChangeListener(this);
        color_seekerBlue.setOnSeekBarChangeListener(this);
    }
    /**
     * Binds views from the fragmen_bgcolor layout; each id must exist there with the widget type
     * of the field it is assigned to.
     */
    void initialise_widgets(View layout){
        scrollView=layout.findViewById(R.id.scroll);
        colorSeekBarAlpha=layout.findViewById(R.id.bgcolor_seekeralpha);
        color_seekerRed=layout.findViewById(R.id.bgcolor_seekerRed);
        color_seekerGreen=layout.findViewById(R.id.bgcolor_seekerGreen);
        color_seekerBlue=layout.findViewById(R.id.bgcolor_seekerBlue);
        redButton=layout.findViewById(R.id.redButton);
        lightredButton=layout.findViewById(R.id.lightredButton);
        yellowButton=layout.findViewById(R.id.yellowButton);
        greenButton =layout.findViewById(R.id.greenButton);
        blueButton=layout.findViewById(R.id.blueButton);
        purpleButton=layout.findViewById(R.id.purpleButton);
        blackButton=layout.findViewById(R.id.blackButton);
        whiteButton=layout.findViewById(R.id.whiteButton);
    }
    SeekBar colorSeekBarAlpha;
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

    //color of the countdown layout background, 0 if it is not a plain color
    private  int getBackgroundColor(){
        int bgcolor=0;
        Drawable background = layoutCountdown.getBackground();
        if (background instanceof ColorDrawable) {
            bgcolor = ((ColorDrawable)background).getColor();
        }

        return bgcolor;
    }
    /**
     * Splits one ARGB int into its four channels with the Color helpers and moves each bar to
     * match; a background that is not a plain color yields 0, which sets all four bars to 0.
     */
    private void setBGSeekBar(){
        int color=getBackgroundColor();
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green =Color.green(color);
        int blue = Color.blue(color);
        colorSeekBarAlpha.setProgress(alpha);
        color_seekerRed.setProgress(red);
        color_seekerGreen.setProgress(green);
        color_seekerBlue.setProgress(blue);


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
     * Each preset first sets alpha to 255, fully opaque, and then sets red, green and blue in
     * turn. Every changed bar fires onProgressChanged, so the host sees the color pass through
     * mixed steps. Going from white to black, it gets (255, 0, 255, 255), then (255, 0, 0, 255),
     * then (255, 0, 0, 0). Ids not listed leave the bars unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blackButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(0);
                color_seekerGreen.setProgress(0);
                color_seekerBlue.setProgress(0);
                break;
            case R.id.redButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(244);
                color_seekerGreen.setProgress(67);
                color_seekerBlue.setProgress(54);
                break;
            case R.id.lightredButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(152);
                color_seekerBlue.setProgress(0);
                break;
            case R.id.yellowButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(235);
                color_seekerBlue.setProgress(59);
                break;
            case R.id.whiteButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(255);
                color_seekerGreen.setProgress(255);
                color_seekerBlue.setProgress(255);
                break;
            case R.id.greenButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(76);
                color_seekerGreen.setProgress(175);
                color_seekerBlue.setProgress(80);
                break;
            case R.id.blueButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(3);
                color_seekerGreen.setProgress(169);
                color_seekerBlue.setProgress(244);
                break;
            case R.id.purpleButton:
                colorSeekBarAlpha.setProgress(255);
                color_seekerRed.setProgress(156);
                color_seekerGreen.setProgress(39);
                color_seekerBlue.setProgress(176);
                break;

        }

    }

    /**
     * The changed bar and its progress are ignored, and the color is rebuilt from all four bars,
     * so a change to one channel keeps the other three. The cast succeeds only when the host
     * activity is ManageCountDown.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //when progress changes
        int alpha=colorSeekBarAlpha.getProgress();
        int r=color_seekerRed.getProgress();
        int  g=color_seekerGreen.getProgress();
        int b=color_seekerBlue.getProgress();
        ((ManageCountDown)getActivity()).setLayout_background(alpha,r,g,b );

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
