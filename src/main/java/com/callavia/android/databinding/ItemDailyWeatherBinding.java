/*
 * Binds item_daily_weather: a ConstraintLayout root with a Guideline, a nested ConstraintLayout
 * clExpand, an ImageView ivChevron and thirteen TextViews. inflate builds the tree, and bind
 * resolves all sixteen children by ID in declaration order, so a caller gets every view or an
 * exception naming the first one that is absent. Resource IDs here are snake_case, such as
 * R.id.tv_date, while the fields are camelCase, so renaming a view means changing both the layout
 * ID and the lookup.
 */
package com.callavia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.callavia.android.R;

public final class ItemDailyWeatherBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Guideline lookup is required like any other, so removing center from the layout makes bind
   * throw.
   */
  @NonNull
  public final Guideline center;

  /**
   * findChildViewById searches every descendant, so views nested inside clExpand are still found
   * from the root by their own IDs.
   */
  @NonNull
  public final ConstraintLayout clExpand;

  @NonNull
  public final ImageView ivChevron;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvHighTemp;

  @NonNull
  public final TextView tvHumidity;

  @NonNull
  public final TextView tvHumidityLabel;

  @NonNull
  public final TextView tvLowTemp;

  @NonNull
  public final TextView tvRain;

  @NonNull
  public final TextView tvRainLabel;

  @NonNull
  public final TextView tvUvIndex;

  @NonNull
  public final TextView tvUvIndexLabel;

  @NonNull
  public final TextView tvWeatherIcon;

  @NonNull
  public final TextView tvWind;

  @NonNull
  public final TextView tvWindLabel;

  /**
   * Parameter order matches both the field order and bind's lookup order. Swapping two TextView
   * arguments would still compile but would wire views to the wrong fields.
   */
  private ItemDailyWeatherBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline center, @NonNull ConstraintLayout clExpand, @NonNull ImageView ivChevron,
      @NonNull TextView tvDate, @NonNull TextView tvDescription, @NonNull TextView tvHighTemp,
      @NonNull TextView tvHumidity, @NonNull TextView tvHumidityLabel,
      @NonNull TextView tvLowTemp, @NonNull TextView tvRain, @NonNull TextView tvRainLabel,
      @NonNull TextView tvUvIndex, @NonNull TextView tvUvIndexLabel,
      @NonNull TextView tvWeatherIcon, @NonNull TextView tvWind, @NonNull TextView tvWindLabel) {
    this.rootView = rootView;
    this.center = center;
    this.clExpand = clExpand;
    this.ivChevron = ivChevron;
    this.tvDate = tvDate;
    this.tvDescription = tvDescription;
    this.tvHighTemp = tvHighTemp;
    this.tvHumidity = tvHumidity;
    this.tvHumidityLabel = tvHumidityLabel;
    this.tvLowTemp = tvLowTemp;
    this.tvRain = tvRain;
    this.tvRainLabel = tvRainLabel;
    this.tvUvIndex = tvUvIndex;
    this.tvUvIndexLabel = tvUvIndexLabel;
    this.tvWeatherIcon = tvWeatherIcon;
    this.tvWind = tvWind;
    this.tvWindLabel = tvWindLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDailyWeatherBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is unattached and has no parent-derived layout params until it is added to
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDailyWeatherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return this layout's root rather than parent, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.item_daily_weather, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDailyWeatherBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Say tv_rain_label is missing. The ten lookups before it succeed, id stays
    // R.id.tv_rain_label, and the break skips the five lookups after it. The message then names
    // tv_rain_label.
    missingId: {
      id = R.id.center;
      Guideline center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.cl_expand;
      ConstraintLayout clExpand = ViewBindings.findChildViewById(rootView, id);
      if (clExpand == null) {
        break missingId;
      }

      id = R.id.iv_chevron;
      ImageView ivChevron = ViewBindings.findChildViewById(rootView, id);
      if (ivChevron == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_high_temp;
      TextView tvHighTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvHighTemp == null) {
        break missingId;
      }

      id = R.id.tv_humidity;
      TextView tvHumidity = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidity == null) {
        break missingId;
      }

      id = R.id.tv_humidity_label;
      TextView tvHumidityLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvHumidityLabel == null) {
        break missingId;
      }

      id = R.id.tv_low_temp;
      TextView tvLowTemp = ViewBindings.findChildViewById(rootView, id);
      if (tvLowTemp == null) {
        break missingId;
      }

      id = R.id.tv_rain;
      TextView tvRain = ViewBindings.findChildViewById(rootView, id);
      if (tvRain == null) {
        break missingId;
      }

      id = R.id.tv_rain_label;
      TextView tvRainLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRainLabel == null) {
        break missingId;
      }

      id = R.id.tv_uv_index;
      TextView tvUvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvUvIndex == null) {
        break missingId;
      }

      id = R.id.tv_uv_index_label;
      TextView tvUvIndexLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUvIndexLabel == null) {
        break missingId;
      }

      id = R.id.tv_weather_icon;
      TextView tvWeatherIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvWeatherIcon == null) {
        break missingId;
      }

      id = R.id.tv_wind;
      TextView tvWind = ViewBindings.findChildViewById(rootView, id);
      if (tvWind == null) {
        break missingId;
      }

      id = R.id.tv_wind_label;
      TextView tvWindLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvWindLabel == null) {
        break missingId;
      }

      // Every child is non-null by this point, so the @NonNull fields hold. The root cast still
      // throws ClassCastException if the root is not a ConstraintLayout.
      return new ItemDailyWeatherBinding((ConstraintLayout) rootView, center, clExpand, ivChevron,
          tvDate, tvDescription, tvHighTemp, tvHumidity, tvHumidityLabel, tvLowTemp, tvRain,
          tvRainLabel, tvUvIndex, tvUvIndexLabel, tvWeatherIcon, tvWind, tvWindLabel);
    }
    // id keeps its last assignment, which is the ID whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
