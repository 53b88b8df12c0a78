package com.bellelio.graden.mania.fruits.party;

/**
 * Shows the rewarded video if it is loaded, otherwise requests a new one.
 */
final class RewardedAdShowTask implements Runnable
{
    private RewardedVideoController controller;

    RewardedAdShowTask(RewardedVideoController rewardedVideoController)
    {
        this.controller = rewardedVideoController;
    }

    @Override
    public final void run() {
        // Checks the SDK's own loaded state, not the controller's flag. Clearing loading after
        // show lets the next load() proceed.
        if (controller.rewardedAd.isLoaded()) {
            controller.rewardedAd.show();
            controller.loading = false;
        } else {
            controller.load();
        }
    }
}
