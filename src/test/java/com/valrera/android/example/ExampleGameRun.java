/*
 * Plays through one session and prints what happens. Four levels each fetch a red-packet config
 * and claim it. The withdraw page then fetches its tiers and withdraws the first affordable one,
 * and finally a score earns a lucky-draw chance that is spent. Each step waits for the game's
 * callback for that step before going on, so printed callbacks follow the play order.
 */
package com.valrera.android.example;

import com.valrera.android.SdkTestBase;
import com.valrera.android.stubs.GameServerStandIn;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * What a game does with the SDK, start to end, printing each callback the game receives and each
 * report the tracker receives. Run it with the README's start command.
 */
public class ExampleGameRun extends SdkTestBase {

    @Test
    public void playTheGame() throws Exception {
        ExampleGameActivity.print = true;
        try {
            play();
        } finally {
            // Reset in finally so a failed run leaves later tests quiet.
            ExampleGameActivity.print = false;
        }
        for (String report : reports()) {
            // Prints only the part after the last " | "; the 3 skips that separator.
            System.out.println("tracker <- " + report.substring(report.lastIndexOf(" | ") + 3));
        }
    }

    private void play() throws Exception {
        System.out.println("== the game starts");
        startGame();
        RedPacketServiceV3 redPackets = ServiceManager.getService(RedPacketServiceV3.class);
        for (int level = 1; level <= 4; level++) {
            System.out.println("== level " + level + " passed: its red packet");
            redPackets.getWinRewardConfig(1);
            // getWinRewardConfig answers through the redpacket_config callback, whose config
            // carries the configId used to claim below.
            JSONObject config = awaitCallback("redpacket_config").getJSONObject("config");
            if (config.getBoolean("hasExtraRewardv2")) {
                System.out.println("== the rules ask for an ad before this one");
            }
            redPackets.handleRedPacketClick(config.getString("configId"), false);
            // Waiting for redpacket_got makes each level's claim finish before the next level
            // asks.
            awaitCallback("redpacket_got");
        }

        System.out.println("== the withdraw page");
        WithdrawServiceV5 withdraw = ServiceManager.getService(WithdrawServiceV5.class);
        withdraw.getGameConfig();
        JSONArray tiers = awaitCallback("withdraw_config").getJSONArray("withdrawConfigs");
        double balance = Double.parseDouble(XSBusiSdk.getUserAmount());
        for (int i = 0; i < tiers.length(); i++) {
            JSONObject tier = tiers.getJSONObject(i);
            // Takes the first tier with residue left whose balance is at most the user's amount.
            // With tiers of 10000 and 50000 and 30000 held, it picks 10000, and break stops after
            // one withdrawal.
            if (tier.getInt("residue") > 0 && Double.parseDouble(tier.getString("balance")) <= balance) {
                System.out.println("== withdraw tier " + tier.getInt("id") + " (" + tier.getString("balance") + ")");
                withdraw.withdraw(tier.getInt("id"), "DANA", "081234567890", "Budi Santoso");
                awaitCallback("withdraw");
                System.out.println("== server balance after it: " + GameServerStandIn.balance());
                break;
            }
        }

        System.out.println("== scoring 45 points, then the lucky draw");
        LuckDrawServiceV3 luckyDraw = ServiceManager.getService(LuckDrawServiceV3.class);
        luckyDraw.onScore(45);
        System.out.println("== chances: " + luckyDraw.getLuckyDrawChanceCount()
                + ", next chance at " + luckyDraw.getNextDrawScore() + " points");
        luckyDraw.checkLuckyDrawChance();
        luckyDraw.luckDraw();
        awaitCallback("lucky_result");
        // Runs what is still queued on the main looper so its output prints before the test ends.
        idle();
    }
}
