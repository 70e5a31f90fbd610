/*
 * Holds one fixed set of navigation settings: a list of TabSettings, Boolean switches and strings
 * grouped into login, notification, topics, weather, reader-experience and subscription sections.
 * Apart from the first login group and the subscription group, each group opens with a Boolean
 * named show followed by its strings. The class holds no logic, so whatever reads these values
 * decides how they are used.
 */
package com.callavia.android.config.model

/**
 * All 40 properties are read-only constructor vals with no defaults and no nullable types, so a
 * caller must pass every value, and a single setting is changed by building a new instance with
 * copy. The generated equals, hashCode and toString cover all 40 properties, and the tabs list is
 * compared element by element.
 */
data class Navigation(val tabs: List<TabSettings>,
                      val showOnboarding: Boolean,
                      val requireAccount: Boolean,
                      val showLogin: Boolean,
                      val loginTitle: String,
                      val loginDescription: String,
                      val rememberMe: String,
                      val showNotification: Boolean,
                      val notificationImageUrl: String,
                      val notificationHeaderTitle: String,
                      val notificationHeaderDescription: String,
                      val notificationCtrTitle: String,
                      val notificationCtrSubtitle: String,
                      val notificationButtonText: String,
                      val showTopics: Boolean,
                      val topicsImageUrl: String,
                      val topicsHeaderTitle: String,
                      val topicsHeaderDescription: String,
                      val topicsCtrTitle: String,
                      val topicsCtrSubtitle: String,
                      val topicsButtonText: String,
                      val showWeather: Boolean,
                      val weatherImageUrl: String,
                      val weatherHeaderTitle: String,
                      val weatherHeaderDescription: String,
                      val weatherCtrTitle: String,
                      val weatherCtrSubtitle: String,
                      val weatherButtonText: String,
                      val showReaderExperience: Boolean,
                      val readerExperienceTitle1: String,
                      val readerExperienceDescription1: String,
                      val readerExperienceTitle2: String,
                      val readerExperienceDescription2: String,
                      val subscriptionImageUrl: String,
                      val subscriptionTitle: String,
                      val subscriptionSubtitle: String,
                      val subscriptionPageStyle: String,
                      val subscriptionDetailsTitle: String,
                      val subscriptionsDetailsSubtitle: String,
                      val subscriptionDisclaimer: String)
