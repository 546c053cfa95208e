// Stand-in for the discovery SDK's match kinds (recognition is not rebuilt).
package com.elrario.sdk.parser;

public enum EMatchType {
    MOVIES,
    TVSERIES,
    DVR,
    TVLIVE,
    AD,
    MUSIC
}
