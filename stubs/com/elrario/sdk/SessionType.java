// Stand-in for the discovery SDK's session types (recognition is not rebuilt).
package com.elrario.sdk;

public enum SessionType {
    FOREGROUND,
    BACKGROUND
}
