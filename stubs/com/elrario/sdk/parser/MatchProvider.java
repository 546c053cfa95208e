// Stand-in for the discovery SDK's match provider (recognition is not rebuilt): builds the match named by the
// broadcast's "type" from the fields it carries under their own names.
package com.elrario.sdk.parser;

import android.content.Intent;

public class MatchProvider {

    private final EMatchType lastResultType;
    private MovieMatch movieMatch;
    private TvSeriesMatch tvSeriesMatch;
    private TvLiveMatch dvrMatch;
    private TvLiveMatch tvLiveMatch;
    private AdMatch adMatch;

    public MatchProvider(Intent intent) {
        lastResultType = EMatchType.valueOf(intent.getStringExtra("type"));
        switch (lastResultType) {
            case MOVIES:
                movieMatch = new MovieMatch();
                movieMatch.setTitle(intent.getStringExtra("title"));
                movieMatch.setPoster(intent.getStringExtra("poster"));
                movieMatch.setSegment(intent.getIntExtra("segment", 0));
                movieMatch.setElapstedTimeFromStart(intent.getLongExtra("elapsedTimeFromStart", 0));
                movieMatch.setType(lastResultType);
                break;
            case TVSERIES:
                tvSeriesMatch = new TvSeriesMatch();
                tvSeriesMatch.setSerieTitle(intent.getStringExtra("serieTitle"));
                tvSeriesMatch.setEpisodeTitle(intent.getStringExtra("episodeTitle"));
                tvSeriesMatch.setPoster(intent.getStringExtra("poster"));
                tvSeriesMatch.setSeason(intent.getIntExtra("season", 0));
                tvSeriesMatch.setEpisode(intent.getIntExtra("episode", 0));
                tvSeriesMatch.setSegment(intent.getIntExtra("segment", 0));
                tvSeriesMatch.setElapstedTimeFromStart(intent.getLongExtra("elapsedTimeFromStart", 0));
                tvSeriesMatch.setType(lastResultType);
                break;
            case DVR:
                dvrMatch = tvMatch(intent);
                break;
            case TVLIVE:
                tvLiveMatch = tvMatch(intent);
                break;
            case AD:
                adMatch = new AdMatch();
                adMatch.setBrand(intent.getStringExtra("brand"));
                adMatch.setPoster(intent.getStringExtra("poster"));
                adMatch.setUrl(intent.getStringExtra("url"));
                adMatch.setCategory(intent.getStringExtra("category"));
                adMatch.setIabc(intent.getStringExtra("iabc"));
                adMatch.setIabsc(intent.getStringExtra("iabsc"));
                adMatch.setType(lastResultType);
                break;
            default:
                break;
        }
    }

    private TvLiveMatch tvMatch(Intent intent) {
        TvLiveMatch match = new TvLiveMatch();
        match.setChannel(intent.getStringExtra("channel"));
        match.setTitle(intent.getStringExtra("title"));
        match.setOnAirTimeStart(intent.getStringExtra("onAirTimeStart"));
        match.setOnAirTimeStop(intent.getStringExtra("onAirTimeStop"));
        match.setProgramImage(intent.getStringExtra("programImage"));
        match.setGenre(intent.getStringExtra("genre"));
        match.setType(lastResultType);
        return match;
    }

    public EMatchType getLastResultType() {
        return lastResultType;
    }

    public MovieMatch getMovieMatch() {
        return movieMatch;
    }

    public TvSeriesMatch getTvSeriesMatch() {
        return tvSeriesMatch;
    }

    public TvLiveMatch getDvrMatch() {
        return dvrMatch;
    }

    public TvLiveMatch getTvLiveMatch() {
        return tvLiveMatch;
    }

    public AdMatch getAdMatch() {
        return adMatch;
    }
}
