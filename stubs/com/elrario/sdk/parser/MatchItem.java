// Stand-in for the discovery SDK's timed match type (recognition is not rebuilt).
package com.elrario.sdk.parser;

public interface MatchItem extends IMatchResult {

    long getElapstedTimeFromStart();

    int getSegment();

    void setElapstedTimeFromStart(long elapstedTimeFromStart);
}
