// Stand-in for the discovery SDK's failure types (recognition is not rebuilt).
package com.elrario.sdk;

public enum FailureType {
    MICROPHONE,
    NETWORK,
    SERVER
}
