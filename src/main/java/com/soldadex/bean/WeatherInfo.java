package com.soldadex.bean;

/**
 * 天气信息
 */
public class WeatherInfo {
}
