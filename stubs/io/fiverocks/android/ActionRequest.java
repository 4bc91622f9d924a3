package io.fiverocks.android;

/**
 * Stand-in for the FiveRocks SDK (see FiveRocks): what a placement's content asks the app to do.
 */
public class ActionRequest {
}
