package com.xiaomi.ad.mediation.rewardvideoad;

/** Stand-in for the SDK's reward given for a watched video (see StandIn). */
public class MMAdReward {
}
