// Stand-in for the player-service SDK (not served): timing record of one play request.
package com.youku.playerservice.statistics;

public class PlayTimeTrack {
}
