/*
 * Builds a score submission for /ws/score from key, nickname, leaderboard, score, evidence and
 * device id, with a checksum over the score and the hashes of nickname and leaderboard. It
 * overrides no onSuccess, so the base class's empty handler receives the response.
 */
package de.elvevio.railroad.requestqueue;

import de.elvevio.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScoreQueueItem extends QueueItem {

    private final String key;
    private final String nickname;
    private final String leaderboard;
    private final int score;
    private final String evidence;
    private final String deviceId;

    public ScoreQueueItem(String key, String nickname, String leaderboard, int score, String evidence, String deviceId) {

        this.key = key;
        this.nickname = nickname;
        this.leaderboard = leaderboard;
        this.score = score;
        this.evidence = evidence;
        this.deviceId = deviceId;
    }

    @Override
    public String params() {
        try {
            // The checksum takes the raw nickname and leaderboard strings, not their encoded
            // forms, so its inputs do not depend on CHARSET.
            return "key=" + URLEncoder.encode(this.key, CHARSET) +
                    "&product=" + PRODUCT_ID +
                    "&nickname=" + URLEncoder.encode(this.nickname, CHARSET) +
                    "&score=" + this.score +
                    "&evidence=" + URLEncoder.encode(this.evidence, CHARSET) +
                    "&leaderboard=" +  URLEncoder.encode(this.leaderboard, CHARSET) +
                    "&device="+ URLEncoder.encode(this.deviceId, CHARSET) +
                    "&checksum="+Util.checksum(this.score, this.nickname.hashCode(), this.leaderboard.hashCode());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getWebserviceAddress() {
        return "/ws/score";
    }
}
