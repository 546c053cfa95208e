/*
 * Mirrors the discovery SDK's background sessions into NotificationHelper; every callback ignores
 * sessions of any other type. Starting a background session turns recording on, and ending or
 * failing turns it off. Each background match sets the notification title and content from the
 * fields that fit the result type.
 */
package com.cg.android.countdown;

import android.util.Log;

import com.elrario.sdk.DiscoveryReceiver;
import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.parser.MatchProvider;

public class CustomDiscoveryReceiver extends DiscoveryReceiver {

    /**
     * Nothing to do when the SDK reports it is ready.
     */
    @Override
    public void onReady() {

    }

    @Override
    public void onSessionStarted(SessionType sessionType) {
        if (sessionType == SessionType.BACKGROUND) {
            NotificationHelper.setRecording(true);
        }
    }

    @Override
    public void onMatch(SessionType sessionType, MatchProvider matchData) {
        if (sessionType == SessionType.BACKGROUND) {
            Log.d("DiscoveryCallback", matchData.toString());
            // MOVIES clears the content with an empty string, while the default case sets only the
            // title, so the previous content stays.
            switch(matchData.getLastResultType()) {
                case MOVIES: {
                    NotificationHelper.setTitle(matchData.getMovieMatch().getTitle());
                    NotificationHelper.setContent("");
                    break;
                }
                case TVSERIES: {
                    NotificationHelper.setTitle(matchData.getTvSeriesMatch().getSerieTitle());
                    NotificationHelper.setContent(matchData.getTvSeriesMatch().getEpisodeTitle());
                    break;
                }
                case DVR: {
                    NotificationHelper.setTitle(matchData.getDvrMatch().getChannel());
                    NotificationHelper.setContent(matchData.getDvrMatch().getTitle());
                    break;
                }
                case TVLIVE: {
                    NotificationHelper.setTitle(matchData.getTvLiveMatch().getChannel());
                    NotificationHelper.setContent(matchData.getTvLiveMatch().getTitle());
                    break;
                }
                case AD: {
                    NotificationHelper.setTitle(matchData.getAdMatch().getBrand());
                    NotificationHelper.setContent(matchData.getAdMatch().getUrl());
                    break;
                }
                default: {
                    NotificationHelper.setTitle("No match");
                    break;
                }
            }
        }
    }

    @Override
    public void onSessionEnded(SessionType sessionType) {
        if (sessionType == SessionType.BACKGROUND) {
            NotificationHelper.setRecording(false);
        }
    }
    @Override
    public void onFailure(SessionType sessionType, FailureType failureType) {
        // A failure ends recording the same way a normal end does.
        if (sessionType == SessionType.BACKGROUND) {
            NotificationHelper.setRecording(false);
        }
    }
}
