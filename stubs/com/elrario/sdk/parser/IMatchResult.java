// Stand-in for the discovery SDK's match result type (recognition is not rebuilt).
package com.elrario.sdk.parser;

public interface IMatchResult {

    EMatchType getType();
}
