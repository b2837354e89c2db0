/*
 * Stand-in for the ad layer's settings. No ad network is named anywhere and every screen's
 * setting is "none", so the sizes and placements only tell the stand-in loader which call it is.
 */
package com.mivorio.dev24957.app143700;

final class AdConfig {
	enum AdSize { DEFAULT, BANNER }

	enum Placement { CONTENT }
}
