/*
 * Decides when to show in-app review and upgrade prompts defined in the stored profile config, and
 * runs the dialog chain for each. getPrompts parses the "prompts" section once into a cached list;
 * actionTriggered checks each cached prompt against the reported action and day counts before
 * opening a dialog. Dialog buttons write shown and dismiss dates to Prefs, which later
 * actionTriggered calls read back, and each step sends an analytics event. clearData empties the
 * cache so the next call parses the config again.
 */
package com.callavia.android.config

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.callavia.android.AnalyticsCollector
import com.callavia.android.R
import com.callavia.android.base.DialogSimpleMessage
import com.callavia.android.base.ExternalWebViewActivity
import com.callavia.android.config.model.Prompt
import com.callavia.android.db.Prefs
import com.callavia.android.feed.model.Card
import com.callavia.android.user.UserProfile
import com.callavia.android.utilities.Utility
import com.callavia.android.utilities.network.getInt
import com.callavia.android.utilities.network.getJsonObject
import com.callavia.android.utilities.network.getString

object PromptConfig {
	/**
	 * Action codes compared with each prompt's "action_occurs" trigger value in actionTriggered.
	 */
	const val ACTION_APP_OPEN: Int = 0
	const val ACTION_ARTICLE_READ: Int = 1
	const val ACTION_VIDEO_COMPLETED: Int = 2
	const val ACTION_E_EDITION_READ: Int = 3
	const val ACTION_OPENED_FROM_NOTIFICATION: Int = 4
	const val ACTION_USER_LOGGED_IN: Int = 5
	const val ACTION_USER_SUBSCRIBED: Int = 6
	const val ACTION_ASSET_SHARED: Int = 7

	/**
	 * Event names passed to sendFirebaseEvent; sendAnalyticsEvent adds different params for
	 * appears versus the other two.
	 */
	private const val PROMPT_APPEARS = "prompt_appears"
	private const val PROMPT_DISMISSED = "prompt_dismissed"
	private const val PROMPT_COMPLETED = "prompt_completed"

	/**
	 * Lazily filled cache; an empty list means the config is parsed again on the next getPrompts
	 * call.
	 */
	private val prompts: MutableList<Prompt> = mutableListOf()

	var articleRead: Boolean = false
	var eEditionRead: Boolean = false

	/**
	 * If parsing throws, the exception is printed and prompts added before it stay cached, so no
	 * retry happens when at least one was added.
	 */
	private fun getPrompts(): List<Prompt> {
		if (prompts.isEmpty()) {
			try {
				val rootObject = JsonParser.parseString(Prefs.getProfileConfig()).asJsonObject
				val promptsObject = rootObject.getJsonObject("prompts")

				val reviewObject = promptsObject.getJsonObject("reviews")
				if (reviewObject.getInt("enabled") == 1) {
					prompts.add(createPrompt(reviewObject, Prompt.Type.REVIEW))
				}

				val upgradeObject = promptsObject.getJsonObject("upgrade")
				if (upgradeObject.getInt("enabled") == 1) {
					prompts.add(createPrompt(upgradeObject, Prompt.Type.UPGRADE))
				}

				// Stores a per-prompt start date only when none is stored yet (0), so day counts
				// run from the first load of that prompt id.
				prompts.forEach { prompt ->
					if (Prefs.getPromptInstallDate(prompt.id) == 0L) {
						Prefs.setPromptInstallDate(prompt.id)
					}
				}
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}

		return prompts
	}

	/**
	 * Reads trigger fields from the nested "trigger" object and turns the 0/1 integer flags into
	 * booleans by comparing with 1.
	 */
	private fun createPrompt(promptJson: JsonObject, type: Prompt.Type): Prompt {
		return Prompt(type,
			promptJson.getString("prompt_id"),
			promptJson
				.getJsonObject("trigger")
				.getInt("action_occurs")
		                  ,
				promptJson
					.getJsonObject("trigger")
					.getInt("days_after_install")
		                  ,
				promptJson.getString("title"),
				promptJson.getString("description"),
				promptJson.getInt("require_upgrade") == 1,
				promptJson.getString("feedback_link"),
				promptJson.getInt("simple_mode") == 1,
				promptJson.getInt("days_after_dismiss"),
				promptJson.getString("positive_title"),
				promptJson.getString("positive_description"),
				promptJson.getString("negative_title"),
				promptJson.getString("negative_description")
		)
	}

	/**
	 * Prompts with requireUpgrade are skipped here and are only reached through
	 * getUpgradeRequiredPrompt, and a prompt already marked shown never reappears.
	 */
	fun actionTriggered(action: Int, context: Context) {
		getPrompts().forEach { prompt ->
			val promptShown = Prefs.isPromptShown(prompt.id)

			if(!prompt.requireUpgrade && !promptShown && action == prompt.action){
				val millisecondsSinceInstall = System.currentTimeMillis() - Prefs.getPromptInstallDate(prompt.id)
				val millisecondsSinceDismiss = if(Prefs.getPromptDismissDate(prompt.id) > 0) (System.currentTimeMillis() - Prefs.getPromptDismissDate(prompt.id))  else 0
				// Integer division floors to whole days: 80 hours is 288000000 ms, which gives 3
				// days, so a daysAfterInstall of 3 passes.
				val daysSinceDismiss = millisecondsSinceDismiss / 1000  / 60 /60 /24
				val daysSinceInstall = millisecondsSinceInstall / 1000 / 60 / 60 / 24

				// Before any "remind me later" the install window applies; once a dismiss date
				// exists only daysAfterDismiss counts.
				if ((Prefs.getPromptDismissDate(prompt.id) == 0L && prompt.daysAfterInstall <= daysSinceInstall) ||
					(Prefs.getPromptDismissDate(prompt.id) > 0L && prompt.daysAfterDismiss <= daysSinceDismiss)
				){
					when (prompt.type) {
						Prompt.Type.REVIEW -> showReviewDialog(prompt, context )
						Prompt.Type.UPGRADE -> showUpgradeDialog(prompt, context)
						else -> {}
					}
				}
			}
		}
	}


	/**
	 * Returns the first cached prompt flagged requireUpgrade, in config order (review before
	 * upgrade), or null.
	 */
	fun getUpgradeRequiredPrompt(): Prompt? {
		getPrompts().forEach { prompt ->
			if (prompt.requireUpgrade) {
				return prompt
			}
		}
		return null
	}

	fun showUpgradeRequiredDialog(context: Context, prompt: Prompt) {
		showUpgradeDialog(prompt = prompt, context = context, required = true)
	}

	/**
	 * Does nothing unless isUpdateRequired is true; when required, the dismiss button is left out
	 * and the dialog can't be cancelled. The context must be an AppCompatActivity or the cast
	 * throws.
	 */
	private fun showUpgradeDialog(prompt: Prompt, context: Context, required: Boolean = false) {
		if (isUpdateRequired()) {
			sendAnalyticsEvent(prompt, PROMPT_APPEARS)

			DialogSimpleMessage.Builder()
				.setTitle(prompt.title)
				.setMessage(prompt.description)
				.setYesMessage(context.getString(R.string.update))
				.setNoMessage(if (required) null else context.getString(R.string.dismiss))
				.setCancellable(!required)
				.setYesListener {
					sendAnalyticsEvent(prompt, PROMPT_COMPLETED)

					val appPackageName = context.packageName
					// The store app link is tried first; if no activity handles it, the web store
					// page is opened instead.
					try {
						context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
					} catch (anfe: ActivityNotFoundException) {
						context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
					}
				}
				.setNoListener {
					// Upgrade dismissal writes no shown or dismiss date, so the prompt can open
					// again on the next matching action.
					sendAnalyticsEvent(prompt, PROMPT_DISMISSED, true)
				}.show((context as AppCompatActivity).supportFragmentManager)
		}
	}

	/**
	 * Yes either goes straight to the in-app review (simple mode) or to the positive follow-up; No
	 * always opens the negative follow-up. This first dialog marks nothing as shown itself.
	 */
	private fun showReviewDialog(prompt: Prompt, context: Context) {
		sendAnalyticsEvent(prompt, PROMPT_APPEARS)

		DialogSimpleMessage.Builder()
			.setTitle(prompt.title)
			.setMessage(prompt.description)
			.setYesMessage(context.getString(R.string.yes))
			.setNoMessage(context.getString(R.string.no))
			.setCancellable(true)
			.setYesListener {
				if (prompt.simpleMode) {
					sendAnalyticsEvent(prompt, PROMPT_COMPLETED)
					Prefs.setPromptShown(prompt.id)
					val manager = ReviewManagerFactory.create(context)


					// The review flow is requested asynchronously and launched only if the request
					// succeeds; the prompt is already marked shown either way.
					val request = manager.requestReviewFlow()
					request.addOnCompleteListener { task ->
						if (task.isSuccessful) {
							manager.launchReviewFlow(context as AppCompatActivity, task.result)
						}
					}

				} else {
					showReviewLikeDialog(prompt, context)
				}
			}
			.setNoListener {
				showReviewNotLikeDialog(prompt, context)
			}.show((context as AppCompatActivity).supportFragmentManager)
	}

	private fun showReviewLikeDialog(prompt: Prompt, context: Context) {
		DialogSimpleMessage.Builder()
			.setTitle(prompt.getPositiveTitle(context))
			.setMessage(prompt.getPositiveDescription(context))
			.setYesMessage(context.getString(R.string.yes))
			.setNoMessage(context.getString(R.string.no_thanks))
			.setNeutralMessage(context.getString(R.string.remind_me_later))
			.setYesListener {
				sendAnalyticsEvent(prompt, PROMPT_COMPLETED)
				Prefs.setPromptShown(prompt.id)
				val manager = ReviewManagerFactory.create(context)
				val request = manager.requestReviewFlow()
				request.addOnCompleteListener { task ->
					if (task.isSuccessful) {
						manager.launchReviewFlow(context as AppCompatActivity, task.result)
					}
				}
			}
			.setNoListener {
				// "No thanks" marks the prompt shown for good, while "remind me later" only stores
				// a dismiss date so actionTriggered waits daysAfterDismiss days.
				sendAnalyticsEvent(prompt, PROMPT_DISMISSED, true)
				Prefs.setPromptShown(prompt.id)
			}
			.setNeutralListener {
				sendAnalyticsEvent(prompt, PROMPT_DISMISSED)
				Prefs.setPromptDismissDate(prompt.id)
			}.show((context as AppCompatActivity).supportFragmentManager)
	}

	private fun showReviewNotLikeDialog(prompt: Prompt, context: Context) {
		DialogSimpleMessage.Builder()
			.setTitle(prompt.getNegativeTitle(context))
			.setMessage(prompt.getNegativeDescription(context))
			.setYesMessage(context.getString(R.string.yes))
			.setNoMessage(context.getString(R.string.no_thanks))
			.setNeutralMessage(context.getString(R.string.remind_me_later))
			.setYesListener {
				sendAnalyticsEvent(prompt, PROMPT_COMPLETED)
				Prefs.setPromptShown(prompt.id)

				// The feedback link is wrapped in a link-type Card so Utility.getUrlWithKey can
				// build the URL opened in the web view.
				val card = Card(title = prompt.getNegativeTitle(context), assetType = "link", url = prompt.feedbackLink)

				ExternalWebViewActivity.create(context, Utility.getUrlWithKey(card.url, "", card, 0))
			}
			.setNoListener {
				sendAnalyticsEvent(prompt, PROMPT_DISMISSED, true)
				Prefs.setPromptShown(prompt.id)
			}
			.setNeutralListener {
				sendAnalyticsEvent(prompt, PROMPT_DISMISSED)
				Prefs.setPromptDismissDate(prompt.id)
			}.show((context as AppCompatActivity).supportFragmentManager)
	}

	/**
	 * Compares dot-separated parts left to right; with a minimum of 9.14, part 13 < 14 gives true,
	 * while a minimum of 9.13 runs out of parts at index 2 and gives false.
	 */
	fun isUpdateRequired(): Boolean {
		val minVersion: String = CustomizationConfig.appMinVersion
		val currVersion: String = "9.13.2"

		// An empty minimum, or any part that fails to parse as an integer, yields false.
		if (minVersion.isNotEmpty()) {
			try {
				val currentVersion: Array<String> = currVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				val appMinVersion: Array<String> = minVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

				for (i in currentVersion.indices) {
					if (appMinVersion.size < i + 1) {
						return false
					}

					if (currentVersion[i].toInt() > appMinVersion[i].toInt()) {
						return false
					}

					if (currentVersion[i].toInt() < appMinVersion[i].toInt()) {
						return true
					}
				}
				// Equal so far: a minimum with more components (9.13.2.1) is newer.
				return appMinVersion.size > currentVersion.size
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}

		return false
	}

	/**
	 * The ignored flag is reported as was_ignored for every event except appears; only upgrade
	 * appears events carry the version number.
	 */
	private fun sendAnalyticsEvent(prompt: Prompt, action: String, ignored: Boolean = false) {
		val eventParams: Bundle = Bundle()
		eventParams.putString("type", prompt.type.toString().lowercase())
		eventParams.putString("prompt_id", prompt.id)
		eventParams.putInt("is_subscriber", if (UserProfile.isSubscriber()) 1 else 0)

		if (action == PROMPT_APPEARS && prompt.type == Prompt.Type.UPGRADE) {
			eventParams.putString("version_number", "9.13.2")
		}

		if (action != PROMPT_APPEARS) {
			eventParams.putInt("was_ignored", if (ignored) 1 else 0)
		}

		AnalyticsCollector.sendFirebaseEvent(action, eventParams)
	}

	/**
	 * Drops the cached prompts so the next getPrompts call rebuilds them from the current profile
	 * config.
	 */
	fun clearData() {
		prompts.clear()
	}
}
