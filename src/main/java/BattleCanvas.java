/*
 * Runs the in-match part of a boxing game as a state machine keyed by byte codes 41 to 60,
 * covering loading, intro, fighting, knockdowns, team switches, power-attack rhythm prompts, the
 * symbol duel, results and menus. A state change is requested by writing nextState; runState
 * performs that state's one-time entry work and then copies nextState into currentState, while
 * update advances per-frame logic, paint draws, and onKey routes input, each by switching on
 * currentState. The player and opponent Fighter and Sprite arrays, picked by playerIndex and
 * opponentIndex, carry life, power and animation state shared by all phases. frameCounter and
 * timeLeft are reused by many states, so every entry method resets the counters it depends on.
 * Drawing and sound go through the owning BoxingCanvas, and releaseAll drops every resource at the
 * end.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas {
	/**
	 * Owning canvas that supplies the sound player, text and frame drawing, game mode, stage,
	 * cursor and save data; releaseAll sets it to null, after which no other method can run.
	 */
	private BoxingCanvas mainCanvas;
	/**
	 * Each row is {x, y, length} of a one-pixel streak that paintStars moves sideways behind the
	 * result screen; resetMatch fills it with 16 rows.
	 */
	public int[][] snowPoints;
	/**
	 * The first three arrays are indexed by fighterId and place the hit-effect images beside each
	 * fighter; waveOffsets holds the 13 horizontal distances paintSlide uses to move team members
	 * out and in.
	 */
	public int[] skillWidths, skillHeights, skillOffsets, waveOffsets;
	/**
	 * Indexed [layer][dot][x, y, colour] with positions in hundredths of a pixel; initFight
	 * allocates 3 layers of 30 dots and paintSparks moves them.
	 */
	private int[][][] inkDots;

	// Debug
	public static void logDebug(String msg) {
	}

	/**
	 * currentState starts at -1 so that the first runState sees nextState 53 as different and runs
	 * resetBattle, which begins the loading sequence.
	 */
	public BattleCanvas(BoxingCanvas main) {
		mainCanvas = main;
		initScreenSize();
		currentState = -1;
		nextState = 53;
	}

	/** Returns a copy of the image with the offset added to every ARGB pixel value. */
	public static Image tintImage(int colorOffset, Image source) {
		int w = source.getWidth();
		int h = source.getHeight();
		int[] rgb = new int[w * h];
		int[] tinted = new int[w * h];
		try {
			// If getRGB throws, rgb stays all zero and every output pixel becomes just the offset.
			source.getRGB(rgb, 0, w, 0, 0, w, h);
		} catch (Exception ignored) {
		}
		for (int i = 0; i < rgb.length; i++) {
			// The offset is added to the whole packed int, so a carry spills into the next
			// channel; for example adding 1 to 0x000000FF gives 0x00000100, turning full blue into
			// the lowest green step.
			tinted[i] = rgb[i] + colorOffset;
		}
		// The last argument true makes the new image keep the alpha byte of each pixel instead of
		// treating it as opaque.
		return Image.createRGBImage(tinted, w, h, true);
	}

	/**
	 * Input for state 49, the symbol duel. Codes 5 and 15 only start an exchange while symbolPhase
	 * is 0, so presses during a running exchange are ignored; code 7 opens the in-game menu
	 * through the owning canvas.
	 */
	private void handleKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 15:
			switch (symbolPhase) {
			case 0:
				// tickSymbols may not have run its phase-0 reset yet, so the duel starts clean here.
				symbolPhase = 1;
				symbolDouble = false;
				frameCounter = 0;
				return;
			default:
				return;
			}
		case 7:
			mainCanvas.cursorPos = 0;
			BoxingCanvas.requestedState = -4;
			break;
		default:
			break;
		}
	}

	/**
	 * State 50, the knockdown screen, shown in one of three modes. While stageClear is set it
	 * flashes for 20 frames; while roundOver is set it counts down to the next round and returns
	 * to state 41; otherwise it shows the downed fighter, the counting digits and, on the player's
	 * turn, a prompt.
	 */
	private void paintRound(Graphics g) {
		if (!stageClear) {
			if (roundOver) {
				paintBackground(g);
				paintOpponent(g);
				paintPlayerActor(g);
				paintStatusBar(g);

				// The countdown is driven from paint, two steps per frame, starting from the 90
				// set by tickRecovery. Trace: nothing shows until 58, where round N is drawn and
				// the value jumps to 30 with a sound; round N shows from 28 down to 12, fight
				// shows from 10 to -4, and at -6 both fighters return to idle and state 41 is
				// requested.
				frameCounter -= 2;
				if (frameCounter < 60) {
					if (frameCounter <= 11) {
						if (frameCounter > -5) {
							mainCanvas.drawLabelImage(g, "fight", centerX, nextScene, 3, 1);
						} else {
							// Each fighter is forced to state 0 and updated once before the last
							// frame is drawn, so the battle resumes from idle poses.
							playerFighters[playerIndex].requestState((byte) 0);
							playerFighters[playerIndex].update();
							opponentFighters[opponentIndex].requestState((byte) 0);
							opponentFighters[opponentIndex].update();

							opponentSprites[opponentIndex].paint(g, centerX, opponentY);
							opponentSprites[opponentIndex].update();
							playerSprites[playerIndex].paint(g, centerX, playerY);
							playerSprites[playerIndex].update();
							nextState = 41;
							roundOver = false;

							if (opponentBusy) {
								opponentBusy = false;
							}
						}
					} else if (frameCounter > 0) {
						g.setClip(0, 0, screenWidth, screenHeight);
						if ((frameCounter % 80 > 2) && frameCounter > 11) {
							if (playerTurn) {
								playerFighters[playerIndex].requestState((byte) 16);
							}
							if (opponentBusy) {
								opponentFighters[opponentIndex].requestState((byte) 16);
							}
							mainCanvas.drawLabelImage(g, "round", centerX, nextScene, 3, 1);
							// drawClippedImage picks frame roundCount of a strip of 25-pixel
							// frames, so round 2 shows the image's pixels 50 to 74.
							drawClippedImage(g, bonusImages[10], roundCount, 25, centerX - 10, nextScene + 30);
							if (frameCounter == 58) {
								frameCounter = 30;
								if (BoxingCanvas.soundOn) {
									mainCanvas.soundPlayer.setChannel(7);
									mainCanvas.soundPlayer.play(1);
								}
							}
						}
					}
				}
			} else {
				long currentTimeMS = System.currentTimeMillis();
				// Only the element at index 1 is read, so letterTop is 80 and letterBottom 105
				// regardless of opponentY.
				int letterTop = new int[] { opponentY + 10, 40 }[1] + 15 + 25;
				int letterBottom = letterTop + 25;
				paintBackground(g);
				if (playerTurn) {
					paintPlayerActor(g);
				} else {
					paintOpponent(g);
				}
				paintStatusBar(g);

				// The digit slides in at 21 pixels per frame: 0, 21, ... 105. The equality test
				// below works only because 105 is five steps of 21; any other step would pass 105
				// and never stop.
				drawClippedImage(g, bonusImages[10], slideFrame, 25, slideX, 180);
				if (slideX != 105) {
					slideX += 21;
				} else {
					// At 105 the digit waits while slideSub counts 0 to 5, then jumps to 212 and
					// keeps sliding; once slideX reaches 290 or more (296 after 212, 233, 254,
					// 275) it restarts at 0 showing the next frame.
					if (slideSub == 5) {
						slideX = 105 + 107;
					}
					slideSub++;
				}
				if (slideX >= 205 + 85) {
					slideX = 0;
					slideFrame++;
					slideSub = 0;
				}

				if (playerTurn) {
					if (stageImages[9] == null) {
						return;
					}
					g.setClip(0, 0, screenWidth, screenHeight);
					// Both the corner icon and the prompt switch every 300 ms, the icon bobbing 3
					// pixels above or below letterTop.
					if ((currentTimeMS / 300L) % 2L == 0L) {
						mainCanvas.drawCornerIcon(g, centerX, letterTop - 3, 1);
					} else {
						mainCanvas.drawCornerIcon(g, centerX, letterTop + 3, 1);
					}
					if ((currentTimeMS / 300L) % 2L == 0L) {
						hudLabel.drawFrame(0, g, centerX, letterBottom, 33);
					} else {
						hudLabel.drawFrame(1, g, centerX, letterBottom, 33);
					}
				}
			}
		} else {
			// Even counts fill the screen with a plain colour instead of the background, giving a
			// flash on every other frame.
			if (flashCounter % 2 == 0) {
				g.setColor(16777215);
				g.fillRect(0, 0, screenWidth, screenHeight);
				paintOpponent(g);
				paintPlayerActor(g);
				paintStatusBar(g);
			} else {
				paintBackground(g);
				paintOpponent(g);
				paintPlayerActor(g);
				paintStatusBar(g);
			}
			flashCounter++;
			// The flash ends after 20 painted frames; the recovery logic in tickRecovery keeps
			// running during it.
			if (flashCounter == 20) {
				stageClear = false;
			}
		}
		mainCanvas.drawSoftKey(g, "Menu", 1);
	}

	/**
	 * Draws five copies of one comboMeter frame in a small ring around (cx, cy); the argument
	 * called color is used as that frame index. Nothing is drawn before loadStep has built
	 * comboMeter.
	 */
	private void drawTargetMarkers(Graphics g, int cx, int cy, int color) {
		if (comboMeter == null) {
			return;
		}
		int[][] offsets = new int[][] { { 0, -9 }, { -9, 0 }, { 9, 0 }, { -7, 7 }, { 7, 7 } };
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < 5; i++) {
			comboMeter.drawFrame(color, g, cx + offsets[i][0], cy + offsets[i][1], 3);
		}
	}

	/**
	 * Draws one life bar; power is a percentage of maxHealth clamped to 0 to 100. The filled
	 * length is power * 77 / 100 one-pixel columns, so 50 percent draws 38 columns starting at x
	 * 8.
	 */
	private void drawPowerBar(Graphics g, int power, boolean isPlayer) {
		if (power > 100) {
			power = 100;
		}
		if (power < 0) {
			power = 0;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		if (isPlayer) {
			// Anchor 20 is TOP|LEFT; the opponent's bar below uses 24, TOP|RIGHT, and grows
			// leftwards from the right edge.
			g.drawImage(stageImages[0], 5, 11, 20);
			for (int i = 0; i < 78; i++) {
				if (i < power * 77 / 100) {
					g.drawImage(stageImages[1], i + 8, 14, 20);
				}
			}
			// While playerPower is 0 or more it animates the target markers at the bar's end, one
			// comboMeter frame per three paints, and returns to -1 after frameCount * 3 paints; at
			// -1 the fighter's ring icon is drawn there instead.
			if (playerPower > -1) {
				drawTargetMarkers(g, 5 + (power * 77 / 100), 14, playerPower / 3);
				playerPower++;
				if (playerPower > comboMeter.frameCount * 3) {
					playerPower = -1;
				}
			} else {
				ringLabel.drawFrame(playerFighters[playerIndex].fighterId, g, 5 + ((power * 77) / 100) + 1, 14, 6);
			}
		} else {
			g.drawImage(stageImages[0], screenWidth - 5, 11, 24);
			for (int i = 0; i < 78; i++) {
				if (i < power * 77 / 100) {
					g.drawImage(stageImages[2], screenWidth - 5 - 3 - i, 14, 24);
				}
			}
			if (opponentPower > -1) {
				drawTargetMarkers(g, screenWidth - 5 - (power * 77 / 100), 14, opponentPower / 3);
				opponentPower++;
				if (opponentPower > comboMeter.frameCount * 3) {
					opponentPower = -1;
				}
			} else {
				ringLabel.drawFrame(opponentFighters[opponentIndex].fighterId, g,
						screenWidth - 5 - ((power * 77) / 100) - 1, 14, 10);
			}
		}
	}

	/**
	 * Draws the image of the item the rival last used over the struck fighter while its
	 * hitFlashTimer is nonzero. Item 5 is placed from the right edge by effectX[timer], item 7
	 * draws nothing here, and any other item is drawn centred at effectY[timer / 2], so timers 0
	 * and 1 skip it.
	 */
	private void drawStatusPanel(Graphics g, boolean isPlayer) {
		int[] effectY = { 0, 67, 24, 0, 0 };
		int[] effectX = { 0, 170, 133, 99, 67, 26, 5, 5, 5, 5 };
		Fighter panelFighter = playerFighters[playerIndex];
		Fighter rivalFighter = opponentFighters[opponentIndex];
		int rowY;
		if (isPlayer) {
			// The player's panel uses lower rows: timers 4 and 5 give y 38 and timers 2 and 3 give
			// y 118, against 24 and 67 for the opponent.
			effectY[2] = 38;
			effectY[1] = 118;
			rowY = 150;
		} else {
			panelFighter = opponentFighters[opponentIndex];
			rivalFighter = playerFighters[playerIndex];
			rowY = 88;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// The range check keeps lastItem a valid index into effectImages; a value of -1 draws
		// nothing.
		if (panelFighter.hitFlashTimer != 0 && rivalFighter.lastItem < effectImages.length && rivalFighter.lastItem >= 0) {
			switch (rivalFighter.lastItem) {
			case 5:
				g.drawImage(effectImages[rivalFighter.lastItem], screenWidth - effectX[panelFighter.hitFlashTimer], rowY, 20);
				break;
			case 7:
				break;
			default:
				if ((panelFighter.hitFlashTimer / 2) != 0) {
					g.drawImage(effectImages[rivalFighter.lastItem], centerX, effectY[panelFighter.hitFlashTimer / 2], 17);
				}
				break;
			}
		}
	}

	/**
	 * Uses the attacker's held item. It does nothing without an item (itemSlot below 0) or while
	 * the attacker is busy (stateTimer or moveLock above 0), so repeated presses cannot fire
	 * twice.
	 */
	private void resolveStrike(boolean isPlayer) {
		Fighter attacker;
		Fighter target;
		if (isPlayer) {
			attacker = playerFighters[playerIndex];
			target = opponentFighters[opponentIndex];
		} else {
			attacker = opponentFighters[opponentIndex];
			target = playerFighters[playerIndex];
		}
		if (attacker.itemSlot < 0) {
			return;
		}
		if (attacker.stateTimer > 0 || attacker.moveLock > 0) {
			return;
		}
		// Starts the item animation, marks the target with a six-frame flash, moves the item into
		// lastItem (which applyHitEffect and drawStatusPanel read), tells the target which item
		// hit it through rivalAction and empties the slot.
		attacker.enterState((byte) 17, 10);
		if (attacker.itemSlot == 5) {
			target.hitFlashTimer = 6;
		} else {
			target.hitFlashTimer = 6;
		}
		attacker.lastItem = attacker.itemSlot;
		target.rivalAction = attacker.lastItem;
		attacker.itemSlot = -1;
		// Item 7 leaves the battle for state 56, where paintEnding and tickResult play its scene.
		if (attacker.lastItem == 7) {
			nextState = 56;
		}
	}

	/**
	 * Arms a screen shake; applyShakeTransform consumes it over the next four painted frames.
	 */
	private void setShake(boolean shakeX, boolean shakeY, int amount) {
		this.shakeX = shakeX;
		this.shakeY = shakeY;
		this.shakeAmount = amount;
		shakeFrames = 0;
		shakeActive = true;
	}

	/** Moves the bouncing ball and lets it hit whichever fighter it crosses. */
	private void updateEnemyAi() {
		// opponentBottom works out to opponentY - sfxOffsets[id], the same line placeFighters uses
		// to stack the opponent above the player, so the ball's y decides whose body it is over.
		int opponentTop = opponentY - GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId];
		int opponentBottom = (GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId] + opponentTop)
				- GameConfig.sfxOffsets[opponentFighters[opponentIndex].fighterId];
		int playerBottom = this.playerY;
		// attackPhase 0 waits, 1 moves the ball, 3 blinks it before the hit. No case handles 2, so
		// after a hit the ball stays still and drawCursor no longer draws it.
		switch (attackPhase) {
		case 0:
			// Launches only when randomInt(100) returns 98, at a random angle and a random point
			// inside the box minX to maxBallX by minY to maxY.
			if (BoxingCanvas.randomInt(100) == 98) {
				ballAngle = BoxingCanvas.randomInt(360);
				// Both lookups are scaled by 5 / 1000, so a lookup value of 1000 gives 5 pixels
				// per frame on that axis.
				ballDx = (mainCanvas.sinDegrees(ballAngle) * 5) / 1000;
				ballDy = (mainCanvas.sinLookup(ballAngle) * 5) / 1000;
				ballX = minX + BoxingCanvas.randomInt(maxBallX - minX);
				ballY = minY + BoxingCanvas.randomInt(maxY - minY);
				attackPhase = 1;
			}
			break;
		case 1:
			int oldBallX = ballX;
			int oldBallY = ballY;
			ballX += ballDx;
			ballY += ballDy;
			// A step that would leave the box is undone and the ball turns back by 180 degrees
			// plus or minus up to 15. From any angle from 0 to 359 the result is at least 165 and
			// at most 553, which the modulo brings back to 193, so the angle stays from 0 to 359.
			if (ballX < minX || ballX > maxBallX || ballY < minY || ballY > maxY) {
				ballX = oldBallX;
				ballY = oldBallY;
				ballAngle += 180;
				ballAngle += BoxingCanvas.randomInt(30) - 15;
				if (ballAngle >= 360) {
					ballAngle %= 360;
				}
				ballDx = (mainCanvas.sinDegrees(ballAngle) * 5) / 1000;
				ballDy = (mainCanvas.sinLookup(ballAngle) * 5) / 1000;
			}
			// Within 20 pixels of the centre line the ball has a 20 percent chance per frame to
			// start a hit on the fighter whose vertical span it is in, provided that fighter's
			// locked value is 0.
			if (opponentFighters[opponentIndex].locked == 0 && BoxingCanvas.randomInt(100) < 20
					&& ballX > centerX - 20 && ballX < centerX + 20 && ballY > opponentTop && ballY < opponentBottom) {
				hitTimer = 0;
				attackPhase = 3;
			} else if (playerFighters[playerIndex].locked == 0 && BoxingCanvas.randomInt(100) < 20
					&& ballX > centerX - 20 && ballX < centerX + 20 && ballY > opponentBottom && ballY < playerBottom) {
				hitTimer = 0;
				attackPhase = 3;
			}
			break;
		case 3:
			hitTimer++;
			if (hitTimer > 5) {
				boolean hitOpponent = false;
				// After six blinking frames the ball's current y, not the zone that started the
				// blink, picks the victim. If that fighter is now locked, no one is hit and the
				// ball returns to flying.
				if (ballY < opponentBottom) {
					if (opponentFighters[opponentIndex].locked == 0) {
						if (BoxingCanvas.soundOn) {
							mainCanvas.soundPlayer.setChannel(6);
							mainCanvas.soundPlayer.play(1);
						}
						opponentSprites[opponentIndex].configure(true, true, 3, 3);
						hitOpponent = true;
						hitTimer = 0;
						// The ball deals a fixed 35 life and hit reaction 6 to either side.
						opponentFighters[opponentIndex].score -= 35;
						opponentFighters[opponentIndex].requestState((byte) 6);
					}
				} else if (playerFighters[playerIndex].locked == 0) {
					if (BoxingCanvas.soundOn) {
						mainCanvas.soundPlayer.setChannel(6);
						mainCanvas.soundPlayer.play(1);
					}
					playerSprites[playerIndex].configure(true, true, 3, 3);
					hitOpponent = true;
					hitTimer = 0;
					playerFighters[playerIndex].score -= 35;
					playerFighters[playerIndex].requestState((byte) 6);
				}
				if (hitOpponent) {
					attackPhase = 2;
				} else {
					attackPhase = 1;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the power-attack prompt for the player: one icon per key pair of the stage's pattern
	 * at ballFlightX + stageTimes[i], bobbing 2 pixels every 250 ms, then the hit zone marker and
	 * a burst over the pair just matched.
	 */
	private void drawCountdownMeter(Graphics g) {
		long animTime = System.currentTimeMillis();
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16711680);
		int iconType = 2;
		for (int i = 0; i < rhythmPatterns[mainCanvas.stageIndex].length; i += 2) {
			// Each pair holds two codes and only the first selects the icon; a code not listed
			// keeps the previous icon type, which starts at 2.
			switch (rhythmPatterns[mainCanvas.stageIndex][i]) {
			case 2:
			case 12:
				iconType = 0;
				break;
			case 4:
			case 14:
				iconType = 2;
				break;
			case 6:
			case 16:
				iconType = 3;
				break;
			case 8:
			case 18:
				iconType = 1;
				break;
			default:
				break;
			}
			if ((animTime / 250L) % 2L == 0L) {
				mainCanvas.drawCornerIcon(g, ballFlightX + GameConfig.stageTimes[i], 50 - 2, iconType);
			} else {
				mainCanvas.drawCornerIcon(g, ballFlightX + GameConfig.stageTimes[i], 2 + 50, iconType);
			}
		}

		if (stageImages[5] != null) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(stageImages[5], centerX - 8, 42, 0);
		}
		// frameCounter is -1 except after a correct key, where handleRhythmInput sets it to 0 and
		// has already moved ballTarget on by 2, so ballTarget - 1 is never negative here. The
		// burst then plays for frameCount * 3 frames.
		if (frameCounter > -1) {
			if (comboMeter != null) {
				drawTargetMarkers(g, ballFlightX + GameConfig.stageTimes[ballTarget - 1], 50 - 2, frameCounter / 3);
			}
			frameCounter++;
			if (frameCounter > comboMeter.frameCount * 3) {
				frameCounter = -1;
			}
		}
	}

	/**
	 * Entry work for state 46, the score summary: frees the background and the skill bank's
	 * images. In mode 0 after a win it records computeScore plus the stored high score at
	 * highscoreRank, and paintSummary shows that stored value as the total.
	 */
	private void commitPending() {
		releaseBackground();
		if (mainCanvas.gameMode == 0 && isVersusCpu) {
			int score = computeScore() + mainCanvas.highScores[mainCanvas.highscoreRank];
			mainCanvas.recordHighscore(score);
		}
	}

	/** Repeated presses of the same key restore some health while the player is down. */
	private void onPowerKey(int keyCode) {
		// Only the downed player mashes here. After the first press of code 5 or 15, each further
		// press of the same code adds 7 life up to 80 percent of maxHealth; with 250 maximum the
		// cap is 200, so life rises 189, 196 and then clamps at 200. A different code only becomes
		// the new lastKey.
		if (playerTurn && !roundOver) {
			switch (keyCode) {
			case 5:
			case 15:
				if (lastKey == keyCode) {
					if (skillTimer == 0) {
						skillTimer = 1;
						break;
					}
					if (skillTimer < 3) {
						skillTimer = 1;
						playerFighters[playerIndex].score += 7;
						if (playerFighters[playerIndex].score > ((playerFighters[playerIndex].maxHealth * 80) / 100)) {
							playerFighters[playerIndex].score = (playerFighters[playerIndex].maxHealth * 80) / 100;
						}
						break;
					}
					skillTimer = 1;
					break;
				}
				skillTimer = 1;
				lastKey = keyCode;
				break;
			default:
				break;
			}
		}
		// Code 7 opens the menu even while mashing.
		if (keyCode == 7) {
			mainCanvas.cursorPos = 0;
			BoxingCanvas.requestedState = -4;
		}
	}

	/**
	 * Entry work for state 53: resets the match flags and round counter, frees the pose sprites
	 * and requests the skill banks the loading steps will need. loadStep later uses the number of
	 * loaded banks to plan its schedule.
	 */
	private void resetBattle() {
		mainCanvas.frameDelay = 70;
		BoxingCanvas.loader.loaded = true;
		nextState = 53;
		playerTurn = false;
		opponentSkipped = false;
		playerSkipped = false;
		roundOver = false;
		roundCount = 1;
		resultType = 0;
		opponentBusy = false;
		playerLocked = false;
		opponentDefeated = false;
		mainCanvas.revealIndex = 0;
		mainCanvas.cursorPos = 0;
		mainCanvas.previousHighscoreRank = 0;
		mainCanvas.stateTicks = 0;
		// Music keeps playing when the load comes from destinations 3 or 4.
		if (mainCanvas.loadDestination != 3 && mainCanvas.loadDestination != 4) {
			mainCanvas.soundPlayer.stopCurrent();
		}
		playerSymbol = 0;
		opponentSymbol = 0;
		if (cpuSprites != null) {
			for (int i = 0, ts = cpuSprites.length; i < ts; i++) {
				if (cpuSprites[i] != null) {
					cpuSprites[i].release();
				}
				cpuSprites[i] = null;
			}
		}
		cpuSprites = null;
		playerIndex = 0;
		opponentIndex = 0;
		if (skillBoard == null) {
			skillBoard = new SpriteBank();
		}

		mainCanvas.stateTicks = 0;
		short[] index = new short[4];
		if (mainCanvas.stateTicks == 0) {
			// Player banks use odd ids and opponent banks even ones: player fighter 3 and opponent
			// 2 give {7, 4}. Team mode adds each side's second member, for four banks.
			index[0] = (short) (mainCanvas.playMan[0] * 2 + 0 + 1);
			index[1] = (short) (mainCanvas.opponentPick[0] * 2 + 0);
			int indexCount;
			if (mainCanvas.gameMode == 2) {
				index[2] = (short) (mainCanvas.playMan[1] * 2 + 0 + 1);
				index[3] = (short) (mainCanvas.opponentPick[1] * 2 + 0);
				indexCount = 4;
			} else {
				indexCount = 2;
			}
			skillBoard.load(indexCount, index);
		}
		for (int i = 1; i <= skillBoard.getCount(); i++) {
			skillBoard.ensureImage(i - 1);
		}
	}

	/**
	 * Paints state 55, the hit or result screen. The fighter who was hit slides off by (centerX +
	 * 50) / 20 pixels per tick, which is 8 on the 240-pixel screen, left or right as knockedAside
	 * says, while streaks move behind; once the match is decided a win, lose or time-up mark is
	 * revealed.
	 */
	private void paintResult(Graphics g) {
		applyShakeTransform(g);
		int elapsedTicks = ((centerX + 50) / 20);
		if (finishMode == 0) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			paintBackground(g);
			paintStatusBar(g);
		}
		if (finishMode == 0) {
			if (knockedAside) {
				paintStars(g, true);
				// In finishMode 0 the loser of the exchange is the power-attack target: with
				// playerFirst the opponent slides.
				if (playerFirst) {
					opponentSprites[opponentIndex].paint(g, elapsedTicks * frameCounter + centerX, opponentY);
					playerSprites[playerIndex].paint(g, centerX, playerY);
				} else {
					opponentSprites[opponentIndex].paint(g, centerX, opponentY);
					playerSprites[playerIndex].paint(g, elapsedTicks * frameCounter + centerX, playerY);
				}
			} else {
				paintStars(g, false);
				if (playerFirst) {
					opponentSprites[opponentIndex].paint(g, centerX - elapsedTicks * frameCounter, opponentY);
					playerSprites[playerIndex].paint(g, centerX, playerY);
				} else {
					opponentSprites[opponentIndex].paint(g, centerX, opponentY);
					playerSprites[playerIndex].paint(g, centerX - elapsedTicks * frameCounter, playerY);
				}
			}
		} else if (finishMode == 1 && resultType == 0) {
			if (knockedAside) {
				paintStars(g, true);
				// For a finished match the fighter with less life slides, and a tie counts against
				// the player.
				if (opponentFighters[opponentIndex].score >= playerFighters[playerIndex].score) {
					opponentSprites[opponentIndex].paint(g, centerX, opponentY);
					playerSprites[playerIndex].paint(g, elapsedTicks * frameCounter + centerX, playerY);
				} else {
					opponentSprites[opponentIndex].paint(g, elapsedTicks * frameCounter + centerX, opponentY);
					playerSprites[playerIndex].paint(g, centerX, playerY);
				}
			} else {
				paintStars(g, false);
				if (opponentFighters[opponentIndex].score >= playerFighters[playerIndex].score) {
					opponentSprites[opponentIndex].paint(g, centerX, opponentY);
					playerSprites[playerIndex].paint(g, centerX - elapsedTicks * frameCounter, playerY);
				} else {
					opponentSprites[opponentIndex].paint(g, centerX - elapsedTicks * frameCounter, opponentY);
					playerSprites[playerIndex].paint(g, centerX, playerY);
				}
			}
		} else {
			opponentSprites[opponentIndex].paint(g, centerX, opponentY);
			playerSprites[playerIndex].paint(g, centerX, playerY);
		}
		// The mark appears after frame 6 only when the match is truly over: in mode 2 a side
		// already down to its last member is at 0, in mode 0 a side that already had its recovery
		// is at 0, in modes 1 and 3 either side is at 0, and in every mode when time has run out.
		if ((finishMode == 1 || finishMode == 0) && frameCounter > 6
				&& (mainCanvas.gameMode == 2 && (opponentDefeated && opponentFighters[opponentIndex].score < 1
						|| playerLocked && playerFighters[playerIndex].score < 1 || timeLeft < 1)
						|| mainCanvas.gameMode == 0 && (opponentSkipped && opponentFighters[opponentIndex].score < 1
								|| playerFighters[playerIndex].score < 1 && playerSkipped || timeLeft < 1)
						|| (mainCanvas.gameMode == 1 || mainCanvas.gameMode == 3)
								&& (opponentFighters[opponentIndex].score < 1 || playerFighters[playerIndex].score < 1
										|| timeLeft < 1))) {
			Image roundMark = stageImages[7];
			if (resultType == 0) {
				if (playerFighters[playerIndex].score > opponentFighters[opponentIndex].score) {
					roundMark = stageImages[7];
				} else {
					roundMark = stageImages[8];
				}
			} else if (resultType >= 1) {
				// resultType is raised by a timeout in tickBattle, so any positive value shows the
				// time-up image with its 60 by 50 size.
				roundMark = bonusImages[12];
			}
			if (roundMark != null) {
				int w, h;
				if (resultType >= 1) {
					h = 50;
					w = 60;
				} else {
					w = 46;
					h = 47;
				}
				int y = centerY - h / 2;
				int x1 = centerX - w / 2;
				int x2 = centerX - 44;
				// Reveal by clipping: at frames 7 and 8 the top 21 rows grow in thirds of the
				// width (15 pixels then 30 for a 46-pixel mark); from 9 to 14 the full top band is
				// kept and a clip 14 pixels wider each frame uncovers the rest from centerX - 44;
				// from 15 the whole mark is drawn.
				if (frameCounter < 15) {
					int step = frameCounter - 6;
					if (step < 3) {
						g.setClip(x1, y, (w / 3) * step, 21);
						g.drawImage(roundMark, centerX, y, 17);
					} else {
						int k = (frameCounter - 6 - 3);
						g.setClip(x1, y, w, 21);
						g.drawImage(roundMark, centerX, y, 17);
						g.setClip(x2, y, k * 14, h);
						g.drawImage(roundMark, centerX, y, 17);
					}
				} else {
					g.setClip(0, 0, screenWidth, screenHeight);
					g.drawImage(roundMark, centerX, y, 17);
				}
			}
		}
	}

	/**
	 * Chooses and loads the arena for the opponent's pick. A negative table entry means a random
	 * choice between types 1 and 3, and a value past the list is clamped to the last type, so
	 * paintBackground always finds a matching layout.
	 */
	private void loadStageImages() {
		backgroundType = GameConfig.stageBackgrounds[mainCanvas.opponentPick[0]];
		if (backgroundType < 0) {
			if (BoxingCanvas.randomInt(100) < 50) {
				backgroundType = 1;
			} else {
				backgroundType = 3;
			}
		}
		if (backgroundType >= GameConfig.backgroundImageNames.length) {
			backgroundType = (byte) (GameConfig.backgroundImageNames.length - 1);
		}
		if (bgImages != null) {
			for (int i = 0, l = bgImages.length; i < l; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		bgImages = new Image[GameConfig.backgroundImageNames[backgroundType].length];
		for (int i = 0, l = GameConfig.backgroundImageNames[backgroundType].length; i < l; i++) {
			bgImages[i] = BoxingCanvas.loader.loadImage(GameConfig.backgroundImageNames[backgroundType][i]);
		}
	}

	/**
	 * Battle input, ignored until the opening transition has finished (transitionTimer below -11).
	 * Every move is refused while the player's action is 33 or state is 35, both set by items in
	 * applyHitEffect. lastKey is recorded for every key once the transition is over.
	 */
	private void onKeyControl(int keyCode) {
		if (mainCanvas.transitionTimer < -11) {
			switch (keyCode) {
			case 2:
			case 12:
				if (playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35) {
					// Codes 2 and 12 fire the held item.
					resolveStrike(true);
				}
				break;
			case 4:
			case 14:
				if (playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35) {
					playerFighters[playerIndex].requestState((byte) 2);
				}
				break;
			case 5:
			case 15:
				if (playerFighters[playerIndex].locked == 0 && playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35) {
					// A punch is either state 4 or 5 with even odds; those two are the strike
					// states that updatePlayerAttack checks for impact.
					if (BoxingCanvas.randomInt(100) < 50) {
						playerFighters[playerIndex].requestState((byte) 4);
						break;
					}
					playerFighters[playerIndex].requestState((byte) 5);
				}
				break;
			case 6:
			case 16:
				if (playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35) {
					playerFighters[playerIndex].requestState((byte) 3);
				}
				break;
			case 7:
				mainCanvas.cursorPos = 0;
				BoxingCanvas.requestedState = -4;
				break;
			case 8:
			case 18:
				if (playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35) {
					// State 1 is the state other code treats as guarding: strikes against it deal
					// less or no damage.
					playerFighters[playerIndex].requestState((byte) 1);
				}
				break;
			case 10:
				// The power attack starts only at exactly 60 power and from idle; it spends the
				// power and hands control to state 48 with the player as attacker.
				if (playerFighters[playerIndex].locked == 0 && playerFighters[playerIndex].actionState != 33
						&& playerFighters[playerIndex].currentState != 35 && playerFighters[playerIndex].power == 60
						&& playerFighters[playerIndex].currentState == 0) {
					playerFighters[playerIndex].power = 0;
					playerFirst = true;
					nextState = 48;
				}
				break;
			default:
				break;
			}
			lastKey = keyCode;
		}
	}

	/** Slides the knocked-out team member away and the next one in. */
	private void paintSlide(Graphics g) {
		paintBackground(g);
		// Steps 0 to 12 slide the beaten member out by waveOffsets; step 13 draws neither member
		// of that side, the frame on which syncActors merges the banks; steps 14 to 25 bring the
		// next member in with the offsets reversed, from 125 down to 5. Step 26 returns to the
		// battle.
		int total = waveOffsets.length;
		// facingRight +1 moves the sprites left of centre and -1 to the right, following
		// prepareNextFight's choice.
		int dir = !facingRight ? -1 : 1;
		if (playerDown) {
			opponentSprites[opponentIndex].paint(g, centerX, opponentY);
			if (slideIndex < total) {
				playerSprites[defeatedIndex].paint(g, centerX - dir * waveOffsets[slideIndex], playerY);
			} else if (slideIndex > total) {
				playerSprites[playerIndex].paint(g, centerX - dir * waveOffsets[total - 1 - (slideIndex - total)],
						playerY);
			}
		} else {
			if (slideIndex < total) {
				opponentSprites[defeatedIndex].paint(g, centerX - dir * waveOffsets[slideIndex], opponentY);
			} else if (slideIndex > total) {
				opponentSprites[opponentIndex].paint(g, centerX - dir * waveOffsets[total - 1 - (slideIndex - total)],
						opponentY);
			}
			playerSprites[playerIndex].paint(g, centerX, playerY);
		}
		slideIndex++;
		// currentState is set here as well, so state 41 resumes without passing through runState's
		// entry step.
		if (slideIndex >= total * 2) {
			currentState = 41;
			nextState = 41;
			if (playerDown) {
				playerFighters[playerIndex].requestState((byte) 0);
			} else {
				opponentFighters[opponentIndex].requestState((byte) 0);
			}
		}
		if (inkMode == 1) {
			paintSparks(g);
		}
		paintStatusBar(g);
		mainCanvas.drawSoftKey(g, "Menu", 1);
	}

	/**
	 * One decision per frame for the CPU, skipped while its action is 31 or 32. Idle against a
	 * punch it may dodge (dodgeChance) away from the punching hand or guard (guardChance); while
	 * guarding it may counter with the same punch (counterChance); when idle and free it attacks,
	 * side-steps or uses its item; and while punching it lands damage at the impact frame.
	 */
	private void updateCpuTurn() {
		if (opponentFighters[opponentIndex].actionState != 31 && opponentFighters[opponentIndex].actionState != 32) {
			if (opponentFighters[opponentIndex].currentState == 0
					&& (playerFighters[playerIndex].currentState == 4 || playerFighters[playerIndex].currentState == 5)) {
				if (BoxingCanvas.randomInt(100) < opponentFighters[opponentIndex].dodgeChance) {
					if (playerFighters[playerIndex].currentState == 5) {
						opponentFighters[opponentIndex].requestState((byte) 3);
					} else if (playerFighters[playerIndex].currentState == 4) {
						opponentFighters[opponentIndex].requestState((byte) 2);
					}
				} else if (BoxingCanvas.randomInt(100) < opponentFighters[opponentIndex].guardChance) {
					opponentFighters[opponentIndex].requestState((byte) 1);
				}
			} else if (opponentFighters[opponentIndex].currentState == 1) {
				if (BoxingCanvas.randomInt(100) < opponentFighters[opponentIndex].counterChance) {
					if (playerFighters[playerIndex].currentState == 5) {
						opponentFighters[opponentIndex].requestState((byte) 5);
					} else if (playerFighters[playerIndex].currentState == 4) {
						opponentFighters[opponentIndex].requestState((byte) 4);
					}
				}
			} else if (opponentFighters[opponentIndex].currentState == 0
					&& opponentFighters[opponentIndex].moveLock == 0) {
				opponentFighters[opponentIndex].dodging = false;
				int attackRoll = BoxingCanvas.randomInt(100);
				// At exactly 60 power the CPU always uses the power attack before any other
				// choice, with playerFirst false so tickAttackStep plays it.
				if (opponentFighters[opponentIndex].power == 60) {
					opponentFighters[opponentIndex].power = 0;
					playerFirst = false;
					nextState = 48;
				} else if (((opponentFighters[opponentIndex].score * 100)
						/ opponentFighters[opponentIndex].maxHealth) > 30) {
					if (attackRoll < opponentFighters[opponentIndex].attackChance) {
						if (BoxingCanvas.randomInt(100) < 50) {
							opponentFighters[opponentIndex].requestState((byte) 4);
						} else {
							opponentFighters[opponentIndex].requestState((byte) 5);
						}
						if (BoxingCanvas.randomInt(100) < -10) {
							opponentFighters[opponentIndex].stateDuration = 30;
						}
					} else if (opponentFighters[opponentIndex].itemSlot < 0 && cooldowns[0] > 0 && cooldowns[0] < 27) {
						if (BoxingCanvas.randomInt(100) < 50) {
							opponentFighters[opponentIndex].requestState((byte) 2);
						} else {
							opponentFighters[opponentIndex].requestState((byte) 3);
						}
					} else if (BoxingCanvas.randomInt(100) < 90 && opponentFighters[opponentIndex].itemSlot > -1) {
						// spinCounter counts 0 to 10 and wraps, so the item is used on every
						// eleventh eligible frame.
						spinCounter = (byte) (++spinCounter % 11);
						if (spinCounter == 10) {
							resolveStrike(false);
						}
					} else if (cooldowns[0] > 0 && cooldowns[0] < 18) {
						if (BoxingCanvas.randomInt(100) < 50) {
							opponentFighters[opponentIndex].requestState((byte) 2);
						} else {
							opponentFighters[opponentIndex].requestState((byte) 3);
						}
					}
				} else if (attackRoll < opponentFighters[opponentIndex].attackChance) {
					if (BoxingCanvas.randomInt(100) < 50) {
						opponentFighters[opponentIndex].requestState((byte) 4);
					} else {
						opponentFighters[opponentIndex].requestState((byte) 5);
					}
					if (BoxingCanvas.randomInt(100) < -10) {
						opponentFighters[opponentIndex].stateDuration = 30;
					}
				} else {
					if (cooldowns[0] > 0 && cooldowns[0] < 27) {
						if (BoxingCanvas.randomInt(100) < 50) {
							opponentFighters[opponentIndex].requestState((byte) 2);
						} else {
							opponentFighters[opponentIndex].requestState((byte) 3);
						}
					}
					spinCounter = (byte) (++spinCounter % 11);
					if (opponentFighters[opponentIndex].itemSlot >= 0 && spinCounter == 10) {
						resolveStrike(false);
					}
				}
			} else if ((opponentFighters[opponentIndex].currentState == 4
					|| opponentFighters[opponentIndex].currentState == 5)
					&& playerFighters[playerIndex].locked == opponentFighters[opponentIndex].locked
					&& opponentSprites[opponentIndex].elapsed == GameConfig.speedTable[opponentFighters[opponentIndex].fighterId]) {
				opponentFighters[opponentIndex].combo++;
				if (playerFighters[playerIndex].currentState != 1) {
					if (BoxingCanvas.randomInt(100) < -10) {
						opponentFighters[opponentIndex].stateDuration = 30;
						if (opponentFighters[opponentIndex].score > 0) {
							opponentFighters[opponentIndex].addPower(5);
						}
					}
					// Damage is comboHits - 10, so an opponent with 20 removes 10 life per punch;
					// the defender gains 6 power and the attacker 3.
					int damage = opponentFighters[opponentIndex].comboHits - 10;
					playerFighters[playerIndex].score -= damage;
					playerFighters[playerIndex].dodging = true;
					if (opponentFighters[opponentIndex].score > 0) {
						opponentFighters[opponentIndex].addPower(3);
					}
					if (playerFighters[playerIndex].score > 0) {
						playerFighters[playerIndex].addPower(6);
					}
					if (BoxingCanvas.soundOn) {
						mainCanvas.soundPlayer.setChannel(5);
						mainCanvas.soundPlayer.play(1);
					}
					if (opponentFighters[opponentIndex].currentState == 4) {
						opponentSprites[opponentIndex].configure(true, true, 3, 3);
						knockedAside = true;
						playerFighters[playerIndex].requestState((byte) 7);
					} else {
						opponentSprites[opponentIndex].configure(true, true, 3, 3);
						knockedAside = false;
						playerFighters[playerIndex].requestState((byte) 6);
					}
					// A frameDelay of 20 with resultPending gives a hit-stop; tickBattle restores
					// 70 five frames later.
					mainCanvas.frameDelay = 20;
					resultPending = true;
				} else {
					playerFighters[playerIndex].setAction((byte) 34);
					playerSprites[playerIndex].configure(true, true, 3, 3);
				}
			}
		}
		// While power is at 60 the flash timer cycles 0, 1, 2.
		if (opponentFighters[opponentIndex].power == 60) {
			opponentFlashTimer++;
			if (opponentFlashTimer >= 3) {
				opponentFlashTimer = 0;
			}
		}
	}

	/**
	 * State 57, the story page: codes 5, 7 and 15 leave the match and ask the canvas for state -3.
	 */
	private void onStoryKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 7:
		case 15:
			BoxingCanvas.inGame = false;
			BoxingCanvas.requestedState = -3;
			break;
		default:
			break;
		}
	}

	/**
	 * Background type 1: bgImages[1] is drawn on every row from y 146 down, then the backdrop and
	 * two props; the two lights switch between the halves of bgImages[2] every four frames.
	 */
	private void paintBgCity(Graphics g) {
		int y = 146;
		g.setClip(0, 0, screenWidth, screenHeight);
		for (; y < screenHeight; y++) {
			g.drawImage(bgImages[1], 0, y, 0);
		}
		g.drawImage(bgImages[0], 0, 0, 0);
		g.drawImage(bgImages[3], -5, 110, 0);
		g.drawImage(bgImages[3], 111, 103, 0);
		int[][] lights = { { 3, 152 }, { 152, 133 } };
		int frameWidth = bgImages[2].getWidth() / 2;
		int height = bgImages[2].getHeight();
		for (int i = 0, l = lights.length; i < l; i++) {
			int lx = lights[i][0];
			int ly = lights[i][1];
			g.setClip(lx, ly, frameWidth, height);
			if (frameCounter / 4 % 2 == 0) {
				g.drawImage(bgImages[2], lx, ly, 0);
			} else {
				g.drawImage(bgImages[2], lx - frameWidth, ly, 0);
			}
		}
	}

	/** Loads one resource per call so the loading bar can advance between frames. */
	private void loadStep() {
		int step = mainCanvas.stateTicks;
		int imageStripsEnd = skillBoard.getCount();
		if (step != 0) {
			if (step <= imageStripsEnd) {
				if (stageImages == null) {
					stageImages = new Image[GameConfig.effectSpriteNames.length];
				}
				if (effectImages == null) {
					effectImages = new Image[GameConfig.itemSpriteNames.length];
				}
				if (bonusImages == null) {
					bonusImages = new Image[GameConfig.bonusSpriteNames.length];
					for (int i = 0; i < GameConfig.bonusSpriteNames.length; i++) {
						bonusImages[i] = BoxingCanvas.loader.loadImage(GameConfig.bonusSpriteNames[i]);
					}
				}
				if (cpuSprites == null) {
					cpuSprites = new Sprite[2];
				}
				if (ringLabel == null) {
					ringLabel = new ImageStrip(BoxingCanvas.uiimgs[2], 19);
				}
				if (playerSprites == null && opponentSprites == null) {
					playerSprites = new Sprite[2];
					opponentSprites = new Sprite[2];
				}
				if (playerFighters == null && opponentFighters == null) {
					playerFighters = new Fighter[2];
					opponentFighters = new Fighter[2];
				}
			} else if (step == imageStripsEnd + 1) {
				skillBoard.releaseImages();
				loadStageImages();
			} else if (step <= imageStripsEnd + 1 + GameConfig.effectSpriteNames.length) {
				// Each call loads only the first empty slot and stops, spreading the work one
				// image per frame; the step count in this range equals E, so every slot gets
				// filled.
				for (int i = 0, es = GameConfig.effectSpriteNames.length; i < es; i++) {
					if (stageImages[i] == null) {
						stageImages[i] = BoxingCanvas.loader.loadImage(GameConfig.effectSpriteNames[i]);
						break;
					}
				}
			} else if (step <= imageStripsEnd + 1 + GameConfig.effectSpriteNames.length
					+ GameConfig.itemSpriteNames.length) {
				for (int i = 0, es = GameConfig.itemSpriteNames.length; i < es; i++) {
					if (effectImages[i] == null) {
						effectImages[i] = BoxingCanvas.loader.loadImage(GameConfig.itemSpriteNames[i]);
						break;
					}
				}
			} else if (step == imageStripsEnd + 2 + GameConfig.effectSpriteNames.length
					+ GameConfig.itemSpriteNames.length) {
				if (BoxingCanvas.uiimgs[1] == null) {
					BoxingCanvas.uiimgs[1] = BoxingCanvas.loader.loadImage(GameConfig.uiImageNames[1]);
				}
				if (powerIcons == null) {
					powerIcons = new ImageStrip(BoxingCanvas.uiimgs[1], 13);
				}
				// Drops the three symbol images, which only the mode 3 duel draws.
				unloadSymbolImages();
			} else if (step == imageStripsEnd + 3 + GameConfig.effectSpriteNames.length
					+ GameConfig.itemSpriteNames.length) {
				if (hitFrame == null) {
					hitFrame = new ImageStrip(stageImages[3], 18);
				}
				if (nameLabel == null) {
					nameLabel = new ImageStrip(stageImages[4], 30);
				}
				if (labelFrame == null) {
					labelFrame = new ImageStrip(stageImages[12], 37);
				}
				if (hudLabel == null) {
					hudLabel = new ImageStrip(stageImages[9], 19);
				}
				if (scoreLabel == null) {
					scoreLabel = new ImageStrip(effectImages[7], 43);
				}
				if (comboMeter == null) {
					comboMeter = new ImageStrip(stageImages[15], 15);
				}
			} else if (step > imageStripsEnd + 3 + GameConfig.effectSpriteNames.length
					+ GameConfig.itemSpriteNames.length) {
				// Team mode, mode 2, builds two members per side; the other modes build one.
				int charKinds = mainCanvas.gameMode == 2 ? 2 : 1;
				for (int i = 0; i < charKinds; i++) {
					playerSprites[i] = null;
					// Sprite ids use the same odd/even rule as the banks requested in resetBattle,
					// so init can find them in skillBoard.
					playerSprites[i] = new Sprite((short) (mainCanvas.playMan[i] * 2 + 0 + 1));
					opponentSprites[i] = null;
					opponentSprites[i] = new Sprite((short) (mainCanvas.opponentPick[i] * 2 + 0));
					playerSprites[i].init(skillBoard);
					opponentSprites[i].init(skillBoard);
				}
				for (int i = 0; i < charKinds; i++) {
					if (playerFighters[i] == null) {
						playerFighters[i] = new Fighter(mainCanvas, this);
					}
					if (opponentFighters[i] == null) {
						opponentFighters[i] = new Fighter(mainCanvas, this);
					}
					playerFighters[i].sprite = playerSprites[i];
					opponentFighters[i].sprite = opponentSprites[i];
				}
				nextState = 52;
			}
		}
		mainCanvas.stateTicks++;
	}

	/**
	 * State 47 draws fixed text; the score shown does not come from computeScore.
	 */
	private void paintScores(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.drawString("Score:   37000", centerX, 70, 1);
		g.drawString("Pls input your name", centerX, 90, 1);
		g.drawString("player", centerX, 110, 1);
	}

	/**
	 * The player's answer to a prompt icon in state 48. It finds the first pair whose icon is
	 * within 12 pixels of x 120 (109 to 131); pressing with no icon there ends the attack. A key
	 * from the expected pair scores it, and a wrong key ends the attack unless the strike has
	 * already begun.
	 */
	private void handleRhythmInput(int keyCode) {
		int i;
		for (i = 0; i < rhythmPatterns[mainCanvas.stageIndex].length; i += 2) {
			if (Math.abs((ballFlightX + GameConfig.stageTimes[i]) - 120) < 12) {
				break;
			}
		}
		if (i >= rhythmPatterns[mainCanvas.stageIndex].length) {
			nextState = 41;
			currentState = 41;
			return;
		}
		// With the pattern {2, 12, 8, 18, 4, 14}, ballTarget 0 accepts 2 or 12, then 8 or 18, then
		// 4 or 14; after the third it is 6 and the strike starts.
		if (ballTarget == i && (keyCode == rhythmPatterns[mainCanvas.stageIndex][ballTarget]
				|| keyCode == rhythmPatterns[mainCanvas.stageIndex][ballTarget + 1])) {
			frameCounter = 0;
			ballTarget += 2;
		} else if (cpuAttackState == 0) {
			nextState = 41;
			currentState = 41;
			return;
		}
		if (ballTarget >= rhythmPatterns[mainCanvas.stageIndex].length && cpuAttackState == 0) {
			// outcome counts completed power attacks, which computeScore rewards. cpuAttackState
			// set to 1 means the strike is under way, for either side, and tickAttackStep resolves
			// it.
			playerFighters[playerIndex].outcome++;
			cpuAttackState = 1;
			playerFighters[playerIndex].requestState((byte) 8);
		}
	}

	/**
	 * Draws the player and advances its animation. Hit reaction 6 shifts the sprite 10 pixels left
	 * and 7 shifts it 10 right; states 2 and 3 sway by wobbleTable[animTimer], right for 3 and
	 * left for 2. Because the update happens here, the player's animation only advances when this
	 * is painted.
	 */
	private void paintPlayerActor(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (playerFighters[playerIndex].currentState != 2 && playerFighters[playerIndex].currentState != 3) {
			if (playerFighters[playerIndex].currentState == 6) {
				playerSprites[playerIndex].paint(g, centerX - 10, playerY);
			} else if (playerFighters[playerIndex].currentState == 7) {
				playerSprites[playerIndex].paint(g, centerX + 10, playerY);
			} else {
				playerSprites[playerIndex].paint(g, centerX, playerY);
			}
		} else {
			int flip = playerFighters[playerIndex].currentState == 3 ? 1 : -1;
			playerSprites[playerIndex].paint(g,
					flip * GameConfig.wobbleTable[playerFighters[playerIndex].animTimer] + centerX, playerY);
		}
		// The effect's y subtracts skillOffsets indexed by the opponent's fighterId, as
		// paintOpponent does.
		int sy = playerY - GameConfig.sfxLengths[playerFighters[playerIndex].fighterId]
				- skillOffsets[opponentFighters[opponentIndex].fighterId];
		int xEffect = skillHeights[playerFighters[playerIndex].fighterId] + 10;
		if (playerFighters[playerIndex].currentState == 6) {
			// The clip keeps the impact image on the side the hit came from.
			g.setClip(0, 0, centerX - xEffect, screenHeight);
			g.drawImage(stageImages[10], centerX - xEffect, sy, 17);
		} else if (playerFighters[playerIndex].currentState == 7) {
			g.setClip(centerX + xEffect, 0, centerX, screenHeight);
			g.drawImage(stageImages[10], xEffect + centerX, sy, 17);
		}
		// Item target slots 0 to 11 map to label frames 0 to 3, three slots per frame.
		if (playerFighters[playerIndex].itemTargetSlot >= 0 && playerFighters[playerIndex].itemTargetSlot < 12
				&& playerFighters[playerIndex].hitCount < 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			labelFrame.drawFrame(playerFighters[playerIndex].itemTargetSlot / 3, g, centerX, sy, 17);
		}
		// The sprite freezes on frame attackTable[id] during action 31 unless hitCount is 1 or
		// more, while the power attack waits for its strike, and during the opening transition.
		if ((playerFighters[playerIndex].actionState != 31
				|| playerSprites[playerIndex].elapsed < GameConfig.attackTable[playerFighters[playerIndex].fighterId]
				|| playerFighters[playerIndex].hitCount >= 1) && (currentState != 48 || cpuAttackState != 0)
				&& mainCanvas.transitionTimer < -11) {
			playerSprites[playerIndex].update();
		}
	}

	/**
	 * Entry work for state 55: frameCounter restarts from 0 for tickRound and paintResult, and 16
	 * streaks are laid out for paintStars.
	 */
	private void resetMatch() {
		frameCounter = 0;
		mainCanvas.frameDelay = 70;
		snowPoints = null;
		int[][] points = new int[][] { { 104, 7, 80 }, { 31, 190, 89 }, { 154, 43, 150 }, { 0, 251, 25 },
				{ 142, 254, 53 }, { 116, 269, 106 }, { 200, 86, 65 }, { 54, 106, 100 }, { 99, 125, 87 },
				{ 150, 200, 150 }, { 43, 150, 120 }, { 0, 86, 65 }, { 200, 50, 40 }, { 9, 125, 87 }, { 220, 33, 150 },
				{ 143, 200, 120 }, };
		snowPoints = points;
	}

	/**
	 * Layer order for state 41: background, enemy-side effect, opponent, its status panel, assist
	 * effect, player, its panel, falling dots, ball, status bar, and on top the ink blots while
	 * the player's action is 31. Shake is applied first so every layer moves together.
	 */
	private void paintBattle(Graphics g) {
		applyShakeTransform(g);
		paintBackground(g);
		paintEnemyEffect(g);
		paintOpponent(g);
		if (opponentFighters[opponentIndex].hitFlashTimer > 0 && currentState == 41) {
			drawStatusPanel(g, false);
		}
		paintAssist(g);
		paintPlayerActor(g);
		if (playerFighters[playerIndex].hitFlashTimer > 0 && currentState == 41) {
			drawStatusPanel(g, true);
		}
		if (playerFighters[playerIndex].actionState != 31 && inkMode == 1) {
			paintSparks(g);
		}
		if (attackPhase == 1 || attackPhase == 3) {
			drawCursor(g);
		}
		paintStatusBar(g);
		if (playerFighters[playerIndex].actionState == 31) {
			paintInkDots(g);
		}
		mainCanvas.drawSoftKey(g, "Menu", 1);
	}

	/**
	 * Runs every frame of the team switch and re-binds both active sprites to skillBoard; on the
	 * frame the slide passes its midpoint the banks for the new pair are merged first.
	 */
	private void syncActors() {
		int total = waveOffsets.length;
		if (slideIndex == total) {
			logDebug("id0=" + (playerIndex * 2) + " id1=" + (opponentIndex * 2 + 1));
			skillBoard.mergeBanks(playerIndex * 2, opponentIndex * 2 + 1);
		}
		playerSprites[playerIndex].init(skillBoard);
		opponentSprites[opponentIndex].init(skillBoard);
	}

	/**
	 * Keys on the summary, state 46: after a mode 0 win the selection is handled at once;
	 * otherwise the continue dialog, state 58, opens.
	 */
	private void onKeyBack(int keyCode) {
		switch (keyCode) {
		case 5:
		case 7:
		case 15:
			switch (mainCanvas.gameMode) {
			case 0:
				if (isVersusCpu) {
					handleMenuSelect();
					return;
				}
				nextState = 58;
				return;
			default:
				nextState = 58;
				return;
			}
		default:
			break;
		}
	}

	/**
	 * Entry work for state 59: frees the result marks, reloads the skill bank for the player's
	 * fighter only and creates the two pose sprites from it. transitionTimer 12 gives tickReload a
	 * countdown that cannot finish before stateTicks has caught up with loadStepCount.
	 */
	private void setupRound() {
		mainCanvas.frameDelay = 70;
		mainCanvas.stateTicks = 0;
		stageImages[7] = null;
		stageImages[8] = null;
		short[] index = { 0 };
		index[0] = (short) (playerFighters[playerIndex].fighterId * 2);
		skillBoard.unloadAll();
		skillBoard.load(1, index);
		mainCanvas.loadStepCount = skillBoard.getCount();
		for (int i = 0; i < cpuSprites.length; i++) {
			cpuSprites[i] = new Sprite((short) (playerFighters[playerIndex].fighterId * 2));
		}
		mainCanvas.transitionTimer = 12;
		for (int i = 0; i < mainCanvas.loadStepCount; i++) {
			skillBoard.ensureImage(i);
		}
	}

	/**
	 * Draws the ball with anchor 3, its centre on (ballX, ballY); while a hit is pending it
	 * alternates two images on each hitTimer step.
	 */
	private void drawCursor(Graphics g) {
		if (stageImages[16] == null || stageImages[17] == null) {
			return;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (attackPhase) {
		case 1:
			g.drawImage(stageImages[16], ballX, ballY, 3);
			break;
		case 3:
			if (hitTimer % 2 == 0) {
				g.drawImage(stageImages[16], ballX, ballY, 3);
			} else {
				g.drawImage(stageImages[17], ballX, ballY, 3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Entry work for state 56: the item scene starts from frame 0 and tickResult waits 10 frames
	 * before returning to the fight.
	 */
	private void clearTimer() {
		frameCounter = 0;
		scoreLabel.currentFrame = 0;
	}

	private void noopKey(int keyCode) {
	}

	/**
	 * Power gauges beside each portrait. Below 60 a 15-pixel disc is clipped to power * 16 / 60
	 * pixels, so power 30 shows 8; at 60 or more the animated label and the second ring frame are
	 * drawn. nameLabel advances on every paint, shown or not.
	 */
	private void paintHud(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16743851);
		nameLabel.nextFrame();
		if (playerFighters[playerIndex].power >= 60) {
			nameLabel.drawCurrentFrame(g, 14, 49, 33);
			hitFrame.drawFrame(1, g, 2, 30, 0);
		} else {
			g.setClip(6, 33, playerFighters[playerIndex].power * 16 / 60, 16);
			g.fillArc(6, 34, 15, 15, 0, 360);
			g.setClip(0, 0, screenWidth, screenHeight);
			hitFrame.drawFrame(0, g, 6, 33, 0);
		}
		if (opponentFighters[opponentIndex].power >= 60) {
			g.setClip(0, 0, screenWidth, screenHeight);
			nameLabel.drawCurrentFrame(g, opponentX + 8 + 2, 47, 33);
			hitFrame.drawFrame(1, g, opponentX - 2, 28, 0);
		} else {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setClip(opponentX, 33, opponentFighters[opponentIndex].power * 16 / 60, 16);
			g.fillArc(opponentX, 34, 15, 15, 0, 360);
			g.setClip(0, 0, screenWidth, screenHeight);
			hitFrame.drawFrame(0, g, opponentX, 33, 0);
		}
	}

	/**
	 * Falling dots in three layers with positions in hundredths of a pixel. Each frame a dot moves
	 * left by waveSpeed and down by (layer + 1) * 30 + waveDrift, so with the default drift of 100
	 * layer 0 falls 1.3 pixels and layer 2 1.9.
	 */
	private void paintSparks(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		for (int layer = 0; layer < 3; layer++) {
			for (int i = 0; i < inkDots[layer].length; i++) {
				// A dot past the bottom respawns at x from 0 to twice the width. Those landing on
				// screen restart above the top; those off to the right get a random on-screen y
				// and drift in as x falls. A respawned dot is not drawn that frame.
				if (inkDots[layer][i][1] >= (screenHeight * 100)) {
					inkDots[layer][i][0] = BoxingCanvas.randomInt((screenWidth + screenWidth) * 100);
					if (inkDots[layer][i][0] < (screenWidth * 100)) {
						inkDots[layer][i][1] = -BoxingCanvas.randomInt(screenHeight * 100);
					} else {
						inkDots[layer][i][1] = BoxingCanvas.randomInt(screenHeight * 100);
					}
					inkDots[layer][i][2] = BoxingCanvas.randomInt(16777215);
				} else {
					inkDots[layer][i][0] -= waveSpeed;
					inkDots[layer][i][1] += ((layer + 1) * 30) + waveDrift;
					int sx = inkDots[layer][i][0];
					int sy = inkDots[layer][i][1];
					switch (inkMode) {
					case 1:
						g.setColor(16777215);
						break;
					case 2:
						g.setColor(inkDots[layer][i][2]);
						break;
					default:
						break;
					}
					// Dot size grows with the layer, from 2 by 4 up to 4 by 6 pixels.
					g.fillArc(sx / 100, sy / 100, layer + 2, layer + 4, 0, 360);
				}
			}
		}
	}

	/**
	 * During the intro, state 52, only code 7 is accepted; it opens the menu.
	 */
	private void onKeyFinish(int keyCode) {
		switch (keyCode) {
		case 7:
			mainCanvas.cursorPos = 0;
			BoxingCanvas.requestedState = -4;
			break;
		default:
			break;
		}
	}

	/**
	 * Shakes for four painted frames after setShake. The size is amount - shakeFrames / 3, so
	 * amount 4 gives 4, 4, 3, 3, and odd frames negate x while even frames negate y: (-4, 4), (4,
	 * -4), (-3, 3), (3, -3). The next call after that resets the translation and clears the shake.
	 */
	private void applyShakeTransform(Graphics g) {
		if (shakeActive && shakeFrames <= 3) {
			shakeFrames++;
			int dx = shakeX ? (shakeAmount - shakeFrames / 3) : 0;
			int dy = shakeY ? (shakeAmount - shakeFrames / 3) : 0;
			if ((shakeFrames & 1) == 1) {
				dx *= -1;
			} else {
				dy *= -1;
			}
			g.translate(dx, dy);
		} else {
			resetTranslate(g);
			g.translate(0, 0);
		}
	}

	/**
	 * Called after the last opponent of a stage is beaten. Beating stage 0 or 1 for the first time
	 * raises unlockLevel and teamUnlockLevel and leads to destination 4; beating stage 2 raises
	 * them to 3, clears the opponent order and leads to destination 1. Returns true in every case.
	 */
	private boolean advanceStory() {
		if (mainCanvas.opponentIndex == 0) {
			switch (mainCanvas.stageIndex) {
			case 0:
				switch (mainCanvas.unlockLevel) {
				case 0:
					mainCanvas.loadDestination = 4;
					mainCanvas.unlockLevel = 1;
					mainCanvas.teamUnlockLevel = 1;
					break;
				case 1:
					mainCanvas.loadDestination = 4;
					break;
				default:
					break;
				}
				break;
			case 1:
				switch (mainCanvas.unlockLevel) {
				case 1:
					mainCanvas.loadDestination = 4;
					mainCanvas.unlockLevel = 2;
					mainCanvas.teamUnlockLevel = 2;
					break;
				case 2:
					mainCanvas.loadDestination = 4;
					break;
				default:
					break;
				}
				break;
			case 2:
				switch (mainCanvas.unlockLevel) {
				case 2:
					mainCanvas.opponentIndex = 0;
					mainCanvas.loadDestination = 1;
					mainCanvas.opponentOrder = null;
					mainCanvas.unlockLevel = 3;
					mainCanvas.teamUnlockLevel = 3;
					break;
				case 3:
					mainCanvas.loadDestination = 1;
					mainCanvas.opponentIndex = 0;
					mainCanvas.opponentOrder = null;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Per-frame logic of state 41: side effects, fighter updates, attacks and AI once the opening
	 * transition is over, knockout checks per mode, and the round clock.
	 */
	private void tickBattle() {
		frameCounter++;
		if (frameCounter > 60000) {
			frameCounter = 1;
		}
		mainCanvas.frameDelay = 70;
		// Two timed side effects, 0 drawn by paintEnemyEffect and 1 by paintAssist. An idle slot
		// starts when randomInt(1000) returns 10 or less and then runs for 37 frames; flags picks
		// which image and faces picks left or right of centre.
		for (int i = 0; i < 2; i++) {
			if (cooldowns[i] > 0) {
				cooldowns[i]--;
			} else if (BoxingCanvas.randomInt(1000) <= 10) {
				cooldowns[i] = 37;
				if (BoxingCanvas.randomInt(7) + 8 == 10) {
					cooldownFlags[i] = true;
				} else {
					cooldownFlags[i] = false;
				}
				if (BoxingCanvas.randomInt(100) > 50) {
					cooldownFaces[i] = true;
				} else {
					cooldownFaces[i] = false;
				}
			}
		}
		playerFighters[playerIndex].update();
		opponentFighters[opponentIndex].update();
		// When the player's sprite reports it finished its animation, the player drops back to
		// idle.
		if (playerSprites[playerIndex].finishedFlag == 1) {
			playerFighters[playerIndex].dodging = false;
			playerFighters[playerIndex].requestState((byte) 0);
		}
		if (mainCanvas.transitionTimer < -11) {
			updatePlayerAttack();
			updateCpuTurn();
			updateEnemyAi();
			if (resultPending) {
				resultTimer++;
				if (resultTimer == 5) {
					resultPending = false;
					resultTimer = 0;
					mainCanvas.frameDelay = 70;
				}
			}
			switch (mainCanvas.gameMode) {
			case 0:
				// Mode 0 knockouts: the first time a side drops to 0 (hitCount 0) it goes to the
				// recovery screen, state 50, with the white flash and digit slide reset;
				// afterwards the match ends through state 55. The opponent is checked after the
				// player, so if both are down the opponent's outcome is requested last.
				if (playerFighters[playerIndex].score < 1) {
					if (playerFighters[playerIndex].hitCount == 0) {
						opponentFighters[opponentIndex].requestState((byte) 0);
						opponentFighters[opponentIndex].update();
						playerFighters[playerIndex].requestState((byte) 0);
						playerFighters[playerIndex].update();
						playerFighters[playerIndex].requestState((byte) 9);
						playerTurn = true;
						playerFighters[playerIndex].score = 0;
						scoreTimer = 0;
						nextState = 50;
						stageClear = true;
						flashCounter = 0;
						slideX = 0;
						slideFrame = 1;
						slideSub = 0;
						mainCanvas.frameDelay = 20;
					} else {
						finishMode = 1;
						nextState = 55;
					}
				}
				if (opponentFighters[opponentIndex].score < 1) {
					if (opponentFighters[opponentIndex].hitCount == 0) {
						opponentFighters[opponentIndex].requestState((byte) 0);
						opponentFighters[opponentIndex].update();
						playerFighters[playerIndex].requestState((byte) 0);
						playerFighters[playerIndex].update();
						opponentFighters[opponentIndex].requestState((byte) 9);
						playerTurn = false;
						opponentFighters[opponentIndex].score = 0;
						nextState = 50;
						opponentBusy = true;
						stageClear = true;
						flashCounter = 0;
						slideX = 0;
						slideFrame = 1;
						slideSub = 0;
						mainCanvas.frameDelay = 20;
						break;
					}
					finishMode = 1;
					nextState = 55;
				}
				break;
			case 1:
				if (playerFighters[playerIndex].score < 1) {
					finishMode = 1;
					nextState = 55;
					break;
				}
				if (opponentFighters[opponentIndex].score < 1) {
					finishMode = 1;
					nextState = 55;
				}
				break;
			case 2: {
				int index = playerIndex;
				// Team mode: the member after the beaten one, wrapping from 1 back to 0, is
				// tested; if it is already at 0 the match ends, otherwise state 54 slides it in.
				if (playerFighters[index].score < 1) {
					playerFighters[index].score = 0;
					playerDown = true;
					defeatedIndex = index;
					index++;
					int next = index >= playerFighters.length ? 0 : index;
					if (playerFighters[next].score < 1) {
						finishMode = 1;
						nextState = 55;
						break;
					}
					playerLocked = true;
					nextState = 54;
					break;
				}
				if (opponentFighters[opponentIndex].score < 1) {
					byte index1 = opponentIndex;
					opponentFighters[index1].score = 0;
					playerDown = false;
					defeatedIndex = index1;
					int next1 = index1 + 1;
					int teammate = next1 >= playerFighters.length ? 0 : next1;
					if (opponentFighters[teammate].score < 1) {
						finishMode = 1;
						nextState = 55;
						break;
					}
					opponentDefeated = true;
					nextState = 54;
				}
				break;
			}
			default:
				break;
			}
		}
		// A positive transitionTimer counts down, and reaching exactly 0 requests the pose screen,
		// state 51.
		if (mainCanvas.transitionTimer > 0) {
			mainCanvas.transitionTimer--;
		} else if (mainCanvas.transitionTimer == 0) {
			nextState = 51;
		}
		// timeLeft starts at 1188 and drops every second frame; paintStatusBar shows timeLeft /
		// 12, so 99 is displayed at first and each displayed second lasts 24 frames.
		if (frameCounter % 2 == 0) {
			timeLeft--;
		}
		// resultType keeps rising each frame the clock is out until the state changes; tickRound
		// only checks for 1 or more.
		if (timeLeft < 1) {
			finishMode = 1;
			resultType++;
			nextState = 55;
		}
	}

	/**
	 * Entry work for state 48, a power attack: icons start at x 225 and move 3, 4 or 5 pixels per
	 * frame by stage, the burst is hidden (frameCounter -1), and the stage's pattern is refilled
	 * with random key pairs.
	 */
	private void pickRhythmPattern() {
		ballTarget = 0;
		ballFlightX = 225;
		cpuAttackState = 0;
		mainCanvas.frameDelay = 70;
		if (mainCanvas.stageIndex == 0) {
			attackSpeed = 3;
		} else if (mainCanvas.stageIndex == 1) {
			attackSpeed = 4;
		} else if (mainCanvas.stageIndex == 2) {
			attackSpeed = 5;
		}
		frameCounter = -1;
		int pick = 0;
		// Each pass writes a pair, its own i++ plus the ++i inside, so lengths 6, 10 and 12 give
		// 3, 5 and 6 pairs. Stage 0 chooses among the first three pairs, stage 1 among five and
		// stage 2 among six; picks 1 and 4 both give 8/18 and picks 3 and 5 both give 6/16.
		for (int i = 0; i < rhythmPatterns[mainCanvas.stageIndex].length; i++) {
			if (mainCanvas.stageIndex == 0) {
				pick = BoxingCanvas.randomInt(3);
			} else if (mainCanvas.stageIndex == 1) {
				pick = BoxingCanvas.randomInt(5);
			} else if (mainCanvas.stageIndex == 2) {
				pick = BoxingCanvas.randomInt(6);
			}
			switch (pick) {
			case 0:
				rhythmPatterns[mainCanvas.stageIndex][i] = 2;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 12;
				break;
			case 1:
				rhythmPatterns[mainCanvas.stageIndex][i] = 8;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 18;
				break;
			case 2:
				rhythmPatterns[mainCanvas.stageIndex][i] = 4;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 14;
				break;
			case 3:
				rhythmPatterns[mainCanvas.stageIndex][i] = 6;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 16;
				break;
			case 4:
				rhythmPatterns[mainCanvas.stageIndex][i] = 8;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 18;
				break;
			case 5:
				rhythmPatterns[mainCanvas.stageIndex][i] = 6;
				rhythmPatterns[mainCanvas.stageIndex][++i] = 16;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Top bar: the clock in displayed seconds (a negative value shows 0), both life bars as
	 * percentages (125 of 250 gives 50), and outside mode 3 the power gauges and held items.
	 */
	private void paintStatusBar(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(stageImages[6], centerX, labelY, 17);
		int secs = timeLeft / 12;
		BoxingCanvas.strbuf.delete(0, BoxingCanvas.strbuf.length());
		BoxingCanvas.strbuf.append(secs);
		if (secs >= 0) {
			drawText(g, BoxingCanvas.strbuf.toString(), centerX + 1, labelX + 1, 17, 0);
		} else {
			drawText(g, "0", centerX, labelX + 1, 17, 0);
		}

		drawPowerBar(g, (playerFighters[playerIndex].score * 100) / playerFighters[playerIndex].maxHealth, true);
		drawPowerBar(g, (opponentFighters[opponentIndex].score * 100) / opponentFighters[opponentIndex].maxHealth,
				false);
		if (mainCanvas.gameMode != 3) {
			paintHud(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			if (playerFighters[playerIndex].itemSlot > -1) {
				powerIcons.drawFrame(playerFighters[playerIndex].itemSlot, g, 30, 33, 17);
			}
			if (opponentFighters[opponentIndex].itemSlot > -1) {
				powerIcons.drawFrame(opponentFighters[opponentIndex].itemSlot, g, screenWidth - 30, 33, 17);
			}
			// Team mode also shows each side's other member. When that member is index 0 the
			// active one is 1, which only happens after member 0 was knocked out, so a tinted
			// strip is drawn over its icon.
			if (mainCanvas.gameMode == 2) {
				int fIndex = playerIndex + 1;
				if (fIndex > 1) {
					fIndex = 0;
				}
				ringLabel.drawFrame(playerFighters[fIndex].fighterId, g, 60, 33, 17);
				Image ebImage = tintImage(-2013265920, BoxingCanvas.uiimgs[0]);
				if (fIndex == 0) {
					drawClippedImage(g, ebImage, 3, 14, 53, 36);
				}
				int fIndex1 = opponentIndex + 1;
				if (fIndex1 > 1) {
					fIndex1 = 0;
				}
				ringLabel.drawFrame(opponentFighters[fIndex1].fighterId, g, screenWidth - 60, 33, 17);
				if (fIndex1 == 0) {
					drawClippedImage(g, ebImage, 3, 14, screenWidth - 60 - 7, 36);
				}
			}
		}
	}

	/**
	 * Moves every streak 15 pixels per frame, right when isLeft is true and left otherwise. A
	 * streak leaving one side restarts just beyond the other, at -length or at screenWidth, so the
	 * flow is continuous.
	 */
	private void paintStars(Graphics g, boolean isLeft) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		if (isLeft) {
			int total = snowPoints.length;
			for (int i = 0; i < total; i++) {
				snowPoints[i][0] += 15;
				if (snowPoints[i][0] > screenWidth) {
					snowPoints[i][0] = -snowPoints[i][2];
				}
				g.fillRect(snowPoints[i][0], snowPoints[i][1], snowPoints[i][2], 1);
			}
		} else {
			int total = snowPoints.length;
			for (int i = 0; i < total; i++) {
				snowPoints[i][0] -= 15;
				if ((snowPoints[i][0] + snowPoints[i][2]) < 0) {
					snowPoints[i][0] = screenWidth;
				}
				g.fillRect(snowPoints[i][0], snowPoints[i][1], snowPoints[i][2], 1);
			}
		}
	}

	/**
	 * Update for state 56: after 10 frames it returns to the duel, state 49, when symbolDouble is
	 * set and to state 41 otherwise. Whoever still has a hit flash gets reaction 10, the player if
	 * its timer is positive and the opponent otherwise. currentState is set too, so no entry work
	 * runs.
	 */
	private void tickResult() {
		frameCounter++;
		if (frameCounter > 60000) {
			frameCounter = 0;
		}
		if (frameCounter > 10) {
			if (symbolDouble) {
				nextState = 49;
				currentState = 49;
			} else {
				nextState = 41;
				currentState = 41;
			}
			if (playerFighters[playerIndex].hitFlashTimer > 0) {
				playerFighters[playerIndex].requestState((byte) 10);
				playerSprites[playerIndex].configure(true, true, 3, 3);
			} else {
				opponentFighters[opponentIndex].requestState((byte) 10);
				opponentSprites[opponentIndex].configure(true, true, 3, 3);
			}
		}
	}

	private void noopKeyRelease(int keyCode) {
	}

	/**
	 * Undoes whatever translation has built up and marks the shake as finished; -1 keeps
	 * applyShakeTransform from restarting it.
	 */
	private void resetTranslate(Graphics g) {
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		shakeFrames = -1;
		shakeActive = false;
	}

	/**
	 * Entry work for state 54: moves the beaten side's index on to its next member, wrapping from
	 * 1 to 0, and prepares the slide.
	 */
	private void prepareNextFight() {
		slideIndex = 0;
		waveOffsets = null;
		waveOffsets = new int[] { 5, 12, 18, 24, 28, 39, 49, 59, 69, 85, 105, 125, 145 };
		if (playerFighters[playerIndex].score < 1) {
			playerDown = true;
			defeatedIndex = playerIndex;
			playerIndex++;
			if (playerIndex >= playerFighters.length) {
				playerIndex = 0;
			}
		} else if (opponentFighters[opponentIndex].score < 1) {
			playerDown = false;
			defeatedIndex = opponentIndex;
			opponentIndex++;
			if (opponentIndex >= playerFighters.length) {
				opponentIndex = 0;
			}
		}

		// survivor is the newly active member of the beaten side. If the beaten member was not in
		// reaction 6, the slide runs with facingRight and the new member plays animation 21;
		// otherwise the slide runs the other way with animation 4.
		byte survivor;
		Fighter[] pool;
		if (playerDown) {
			survivor = playerIndex;
			pool = playerFighters;
		} else {
			survivor = opponentIndex;
			pool = opponentFighters;
		}
		pool[survivor].stateTimer = 0;
		if (pool[defeatedIndex].currentState != 6) {
			facingRight = true;
			pool[defeatedIndex].requestState((byte) 15);
			pool[survivor].sprite.start(21, true);
		} else {
			facingRight = false;
			pool[defeatedIndex].requestState((byte) 15);
			pool[survivor].sprite.start(4, true);
		}
	}

	/**
	 * The switch value is the constant 5, so only the 240 by 320 case runs: centre (120, 160), the
	 * ball starting there, maxBallX 240 - 49 = 191, and opponentX 240 - 22 = 218 for the
	 * opponent's gauge.
	 */
	private void initScreenSize() {
		switch (5) {
		case 0:
			screenWidth = 176;
			screenHeight = 208;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
			ballX = centerX;
			ballY = centerY;
			maxBallX = screenWidth - minX;
			opponentX = screenWidth - 6 - 16;
			break;
		case 1:
			screenWidth = 176;
			screenHeight = 220;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
			break;
		case 5:
			screenWidth = 240;
			screenHeight = 320;
			centerX = screenWidth / 2;
			centerY = screenHeight / 2;
			ballX = centerX;
			ballY = centerY;
			maxBallX = screenWidth - minX;
			opponentX = screenWidth - 6 - 16;
			break;
		default:
			break;
		}
	}

	/**
	 * Draws side effect 1 on the player's baseline 50 pixels left or right of centre; anchor 33 is
	 * BOTTOM|HCENTER.
	 */
	private void paintAssist(Graphics g) {
		int bm = playerY;
		g.setClip(0, 0, screenWidth, screenHeight);
		if (cooldowns[1] > 0) {
			if (cooldownFlags[1]) {
				if (cooldownFaces[1]) {
					g.drawImage(effectImages[10], centerX - 50, bm, 33);
				} else {
					g.drawImage(effectImages[10], centerX + 50, bm, 33);
				}
			} else if (cooldownFaces[1]) {
				g.drawImage(stageImages[13], centerX - 50, bm, 33);
			} else {
				g.drawImage(stageImages[13], centerX + 50, bm, 33);
			}
		}
	}

	/**
	 * Handles a selection made from the continue dialog or the summary. cursorPos 0 continues and
	 * anything else quits the run, resetting progress, saving and returning to destination 1.
	 */
	private void handleMenuSelect() {
		if (mainCanvas.cursorPos == 0) {
			switch (mainCanvas.gameMode) {
			case 0:
				// Mode 0 after a win: the next opponent index wraps at 6, 7 or 8 by stage. A wrap
				// back to 0 means the stage is cleared, so the story page, state 57, opens;
				// otherwise the match is left to load the next opponent (destination 3). Progress
				// is saved either way.
				if (isVersusCpu) {
					if (mainCanvas.stageIndex == 0) {
						mainCanvas.opponentIndex = (byte) (++mainCanvas.opponentIndex % 6);
					} else if (mainCanvas.stageIndex == 1) {
						mainCanvas.opponentIndex = (byte) (++mainCanvas.opponentIndex % 7);
					} else if (mainCanvas.stageIndex == 2) {
						mainCanvas.opponentIndex = (byte) (++mainCanvas.opponentIndex % 8);
					}
					if (mainCanvas.opponentIndex == 0) {
						if (advanceStory()) {
							nextState = 57;
						} else {
							BoxingCanvas.inGame = false;
							BoxingCanvas.requestedState = -3;
						}
					} else {
						mainCanvas.loadDestination = 3;
						BoxingCanvas.inGame = false;
						BoxingCanvas.requestedState = -3;
					}
					mainCanvas.saveData();
					break;
				}
				// Mode 0 after a loss: the retry is counted and the match reloads; onVictoryKey
				// ends the run once three retries have been used.
				playerMissCount++;
				nextState = 53;
				break;
			case 1: {
				byte backupOpt1 = mainCanvas.opponentPick[0];
				byte backupOpt = mainCanvas.playMan[0];
				byte backupOpt2 = mainCanvas.opponentPick[0];
				byte backupOpt0 = mainCanvas.playMan[0];
				// Modes 1 and 3 draw a new pairing: the opponent differs from the previous
				// opponent and the player from the previous player; presetIndex then cycles 0 to 6
				// for the arcade stat tables in initFight.
				mainCanvas.opponentPick[0] = (byte) BoxingCanvas.randomInt(7);
				while (backupOpt1 == mainCanvas.opponentPick[0]) {
					mainCanvas.opponentPick[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte newOpponentPick = mainCanvas.opponentPick[0];
				mainCanvas.playMan[0] = (byte) BoxingCanvas.randomInt(7);
				while (backupOpt == mainCanvas.playMan[0]) {
					mainCanvas.playMan[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte playerPick = mainCanvas.playMan[0];
				// Rerolls until the opponent differs from the new player pick and the old opponent.
				while (newOpponentPick == playerPick || newOpponentPick == backupOpt1) {
					newOpponentPick = (byte) BoxingCanvas.randomInt(7);
				}
				mainCanvas.opponentPick[0] = newOpponentPick;
				presetIndex = (byte) (++presetIndex % 7);
				nextState = 53;
				break;
			}
			case 2:
				// Mode 2 after a win reassigns roles and reloads; after a loss the match is left
				// for destination 2.
				if (isVersusCpu) {
					mainCanvas.assignRoles();
					nextState = 53;
					break;
				}
				BoxingCanvas.inGame = false;
				mainCanvas.loadDestination = 2;
				BoxingCanvas.requestedState = -3;
				break;
			case 3: {
				byte backupOpt5 = mainCanvas.opponentPick[0];
				byte backupOpt4 = mainCanvas.playMan[0];
				byte backupOpt6 = mainCanvas.opponentPick[0];
				byte backupOpt3 = mainCanvas.playMan[0];
				mainCanvas.opponentPick[0] = (byte) BoxingCanvas.randomInt(7);
				while (backupOpt5 == mainCanvas.opponentPick[0]) {
					mainCanvas.opponentPick[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte newOpponentPick2 = mainCanvas.opponentPick[0];
				mainCanvas.playMan[0] = (byte) BoxingCanvas.randomInt(7);
				while (backupOpt4 == mainCanvas.playMan[0]) {
					mainCanvas.playMan[0] = (byte) BoxingCanvas.randomInt(7);
				}
				byte playerPick2 = mainCanvas.playMan[0];
				while (newOpponentPick2 == playerPick2 || newOpponentPick2 == backupOpt5) {
					newOpponentPick2 = (byte) BoxingCanvas.randomInt(7);
				}
				mainCanvas.opponentPick[0] = newOpponentPick2;
				presetIndex = (byte) (++presetIndex % 7);
				nextState = 53;
				break;
			}
			default:
				BoxingCanvas.inGame = false;
				BoxingCanvas.requestedState = -3;
				break;
			}
		} else {
			mainCanvas.opponentIndex = 0;
			mainCanvas.opponentOrder = null;
			mainCanvas.saveData();
			playerMissCount = 0;
			presetIndex = 0;
			mainCanvas.loadDestination = 1;
			BoxingCanvas.inGame = false;
			BoxingCanvas.requestedState = -3;
		}
	}

	/**
	 * State 51 pose screen: the pose sprite of the active player is drawn and advanced here, with
	 * colour confetti after a win. startResult sets transitionTimer to -11; each paint draws the
	 * overlay and counts up, so it shows 11 frames and then parks at -22, which unlocks
	 * onVictoryKey.
	 */
	private void paintVictoryPose(Graphics g) {
		paintBackground(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		cpuSprites[playerIndex].update();
		cpuSprites[playerIndex].paint(g, centerX, 200);
		if (inkMode == 2) {
			paintSparks(g);
		}
		mainCanvas.drawSoftKey(g, "Select", 1);
		if (mainCanvas.transitionTimer >= -11) {
			mainCanvas.drawTransitionView(g);
			mainCanvas.transitionTimer++;
			if (mainCanvas.transitionTimer >= 0) {
				mainCanvas.transitionTimer = -22;
			}
		}
	}

	/** Second-chance phase after a knockdown: health is restored before the next round. */
	private void tickRecovery() {
		// While the opponent is down it has a 35 percent chance each frame to regain 10 life, up
		// to 80 percent of maxHealth.
		if (!playerTurn && opponentBusy && !roundOver) {
			BoxingCanvas.randomInt(100);
			if (BoxingCanvas.randomInt(100) < 35) {
				opponentFighters[opponentIndex].score += 10;
				if (opponentFighters[opponentIndex].score > opponentFighters[opponentIndex].maxHealth * 80 / 100) {
					opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 80 / 100;
				}
			}
		}
		scoreTimer++;
		// On the 91st frame the knockdown ends. The player's life is capped at maxHealth -
		// maxHealth / 5 and raised to half if it is at or below half, so 250 maximum gives a range
		// from 125 to 200.
		if (scoreTimer > 90 && !roundOver) {
			scoreTimer = 0;
			if (playerTurn) {
				if (playerFighters[playerIndex].score >= playerFighters[playerIndex].maxHealth
						- playerFighters[playerIndex].maxHealth / 5) {
					playerFighters[playerIndex].score = playerFighters[playerIndex].maxHealth
							- playerFighters[playerIndex].maxHealth / 5;
				} else if (playerFighters[playerIndex].score <= playerFighters[playerIndex].maxHealth / 2) {
					playerFighters[playerIndex].score = playerFighters[playerIndex].maxHealth / 2;
				}
			} else {
				if (opponentFighters[opponentIndex].score >= opponentFighters[opponentIndex].maxHealth) {
					opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth;
				}
				// The opponent's life is then set by stage and a coin flip, regardless of its
				// mashing: for 300 maximum, stage 0 gives 195 or 225.
				int roll = BoxingCanvas.randomInt(100);
				if (mainCanvas.stageIndex == 0) {
					if (roll > 50) {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 65 / 100;
					} else {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 75 / 100;
					}
				} else if (mainCanvas.stageIndex == 1) {
					if (roll > 50) {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 80 / 100;
					} else {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 70 / 100;
					}
				} else if (mainCanvas.stageIndex == 2) {
					if (roll > 50) {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 85 / 100;
					} else {
						opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].maxHealth * 75 / 100;
					}
				}
			}
			mainCanvas.frameDelay = 70;
			// roundOver with frameCounter 90 starts paintRound's countdown. The skipped flags mark
			// the side as already recovered, so its next knockout ends the match; both fighters
			// get at least 100 life and the clock at least 99 seconds.
			roundOver = true;
			roundCount++;
			frameCounter = 90;
			if (playerTurn) {
				playerFighters[playerIndex].requestState((byte) 16);
				playerSkipped = true;
			}
			if (opponentBusy) {
				opponentFighters[opponentIndex].requestState((byte) 16);
				opponentSkipped = true;
			}
			if (playerFighters[playerIndex].score <= 100) {
				playerFighters[playerIndex].score = 100;
			}
			if (opponentFighters[opponentIndex].score <= 100) {
				opponentFighters[opponentIndex].score = 100;
			}
			if (timeLeft < 1188) {
				timeLeft = 1188;
			}
		}
	}

	private void paintOverlay(Graphics g) {
		mainCanvas.drawTransitionView(g);
	}

	/**
	 * stageImages 19 to 21 hold the duel's symbols and only mode 3 keeps them.
	 */
	private void unloadSymbolImages() {
		if (mainCanvas.gameMode != 3) {
			stageImages[19] = null;
			stageImages[21] = null;
			stageImages[20] = null;
		}
	}

	private void paintLoading(Graphics g) {
		int y = centerY - 19;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16776885);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawText(g, "Loading...", centerX, y, 1, 0);
		// On the 240-pixel screen the 152-pixel bar starts 44 pixels from the left.
		int centerPadding = (screenWidth - 152) / 2;
		int barY = y + 20;
		// Bar width is stateTicks * 152 / 45. For example, progress 15 draws 50 px. Progress
		// above 45 draws past the bar image's clip length.
		g.setClip(centerPadding, barY, mainCanvas.stateTicks * 152 / 45, 19);
		g.drawImage(BoxingCanvas.uiimgs[2], centerPadding, barY, 20);
	}

	/** Scrolls the rhythm icons and lands the power attack once the sequence is done. */
	private void tickAttackStep() {
		Fighter attacker = playerFighters[playerIndex];
		Fighter target = opponentFighters[opponentIndex];
		Sprite sprite = playerSprites[playerIndex];
		// Attacker, target and sprite follow playerFirst, so one path serves both sides.
		if (!playerFirst) {
			attacker = opponentFighters[opponentIndex];
			sprite = opponentSprites[opponentIndex];
			target = playerFighters[playerIndex];
		}
		// The CPU does not play the prompts; its strike starts once the icons reach x 200, which
		// at speed 3 is reached at 198 after nine ticks.
		if (!playerFirst && cpuAttackState == 0 && ballFlightX <= 200) {
			cpuAttackState = 1;
			opponentFighters[opponentIndex].requestState((byte) 8);
		}

		if (cpuAttackState == 0) {
			ballFlightX -= attackSpeed;
			// The player misses when an icon not yet matched (ballTarget at or below its index)
			// reaches x 108, just past the 109 to 131 window in handleRhythmInput; the attack is
			// then cancelled and the battle resumes without entry work.
			if (playerFirst) {
				for (int i = 0; i < rhythmPatterns[mainCanvas.stageIndex].length; i += 2) {
					if (Math.abs(ballFlightX + GameConfig.stageTimes[i]) <= 108 && ballTarget < i + 1) {
						nextState = 41;
						currentState = 41;
						return;
					}
				}
				return;
			}
		} else if (cpuAttackState == 1) {
			// The impact frame comes from separate tables for player and CPU, indexed by the
			// attacker's fighterId.
			byte frameNo = (playerFirst ? GameConfig.enabledSlotsB : GameConfig.enabledSlotsA)[attacker.fighterId];

			if (sprite.elapsed == frameNo) {
				if (target.locked == 0) {
					setShake(true, true, 4);
					// The power attack deals 30 life, or 10 to a guarding target, with a shake;
					// per-fighter flags decide which way the target is thrown.
					int damage = target.currentState == 1 ? 10 : 30;
					target.score -= damage;
					target.dodging = true;
					if (playerFirst) {
						if (BoxingCanvas.soundOn) {
							mainCanvas.soundPlayer.setChannel(4);
							mainCanvas.soundPlayer.play(1);
						}
						if (GameConfig.enabledFlags[playerFighters[playerIndex].fighterId]) {
							target.requestState((byte) 7);
							knockedAside = true;
						} else {
							target.requestState((byte) 6);
							knockedAside = false;
						}
					} else {
						if (BoxingCanvas.soundOn) {
							mainCanvas.soundPlayer.setChannel(4);
							mainCanvas.soundPlayer.play(1);
						}
						if (GameConfig.repeatFlags[opponentFighters[opponentIndex].fighterId]) {
							knockedAside = true;
							target.requestState((byte) 7);
						} else {
							target.requestState((byte) 6);
							knockedAside = false;
						}
					}
					nextState = 55;
					// finishMode 1 ends the match. In mode 0 a knockout only ends it when the
					// target has already had its recovery; otherwise tickRound returns to battle
					// and tickBattle starts the recovery.
					if (mainCanvas.gameMode == 0) {
						if (target.score < 1 && target.hitCount > 0) {
							finishMode = 1;
						} else {
							finishMode = 0;
						}
					} else if (target.score < 1) {
						finishMode = 1;
					} else {
						finishMode = 0;
					}
				} else {
					nextState = 41;
					currentState = 41;
				}
			}
		}
	}

	/**
	 * Keys on the pose screen, accepted only once its overlay has finished. Mode 0 after a win
	 * goes to the summary; after a loss with three retries used the run is reset as in the quit
	 * path of handleMenuSelect; every other case opens the continue dialog.
	 */
	private void onVictoryKey(int keyCode) {
		if (mainCanvas.transitionTimer < -11) {
			switch (keyCode) {
			case 5:
			case 7:
			case 15:
				mainCanvas.cursorPos = 0;
				BoxingCanvas.textWrapper.setText("Continue?");
				switch (mainCanvas.gameMode) {
				case 0:
					if (isVersusCpu) {
						nextState = 46;
						break;
					}
					if (playerMissCount == 3) {
						mainCanvas.opponentIndex = 0;
						mainCanvas.opponentOrder = null;
						mainCanvas.saveData();
						playerMissCount = 0;
						presetIndex = 0;
						mainCanvas.loadDestination = 1;
						BoxingCanvas.inGame = false;
						BoxingCanvas.requestedState = -3;
						break;
					}
					nextState = 58;
					break;
				case 1:
					nextState = 58;
					break;
				case 2:
					nextState = 58;
					break;
				case 3:
					nextState = 58;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	private void noopPaint(Graphics g) {
	}

	private void skipPaint() {
	}

	/**
	 * Background type 0: bgImages[2] on every row from y 110, the backdrop, then bgImages[1] three
	 * times; the first is clipped to x 0 to 23 so only its pixels 23 to 45 show, and the last uses
	 * anchor 24, TOP|RIGHT, against the right edge.
	 */
	private void paintBgNight(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int y = 110; y < screenHeight; y++) {
			g.drawImage(bgImages[2], 0, y, 0);
		}
		g.drawImage(bgImages[0], 0, 0, 0);
		g.setClip(0, 144, 23, bgImages[1].getHeight());
		g.drawImage(bgImages[1], -23, 144, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(bgImages[1], -10, 110, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(bgImages[1], screenWidth, 125, 24);
	}

	/**
	 * Entry work for state 52: sets up the fight through initFight, starts the intro clock at 200
	 * and, outside mode 3, moves the player below the screen so paintIntro can slide it up. With
	 * bodyHeights 100 it starts at 50 + 320 + 20 = 390 and settles at 230 after 11 steps of 15.
	 */
	private void computePositions() {
		nextScene = centerY;
		initFight();
		int bodyHeights = GameConfig.sfxLengths[playerFighters[playerIndex].fighterId]
				+ GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId]
				- GameConfig.sfxOffsets[opponentFighters[opponentIndex].fighterId];
		frameCounter = 200;
		if (mainCanvas.gameMode != 3) {
			int height = screenHeight;
			playerY = bodyHeights / 2 + height + 20;
		}
	}

	/**
	 * Covers the screen with 52 blots while the player's action is 31. Even entries show the first
	 * 27 pixels of the blot sheet and odd ones its pixels 32 to 63.
	 */
	private void paintInkDots(Graphics g) {
		if (stageImages[18] != null && playerFighters[playerIndex].actionState == 31) {
			short[][] spots = { { 90, 105 }, { 91, 113 }, { 84, 77 }, { 60, 91 }, { 101, 89 }, { 63, 101 },
					{ 100, 101 }, { 67, 120 }, { 91, 117 }, { 83, 118 }, { 79, 44 }, { 59, 66 }, { 100, 64 },
					{ 56, 40 }, { 38, 50 }, { 40, 70 }, { 32, 90 }, { 36, 114 }, { 46, 158 }, { 63, 149 },
					{ 77, 168 }, { 128, 49 }, { 116, 80 }, { 128, 50 }, { 128, 78 }, { 149, 78 }, { 124, 104 },
					{ 144, 105 }, { 114, 114 }, { 132, 132 }, { 144, 156 }, { 30, 135 }, { 51, 138 }, { 47, 155 },
					{ 60, 147 }, { 75, 168 }, { 92, 149 }, { 118, 150 }, { 75, 143 }, { 53, 112 }, { 64, 87 },
					{ 80, 94 }, { 76, 70 }, { 54, 71 }, { 27, 75 }, { 30, 110 }, { 53, 98 }, { 26, 117 },
					{ 27, 156 }, { 10, 116 }, { 4, 75 }, { 25, 70 } };
			for (int i = 0, l = spots.length; i < l; i++) {
				short sx = spots[i][0];
				short sy = spots[i][1];
				if (i % 2 == 0) {
					g.setClip(sx, sy, 27, 27);
					g.drawImage(stageImages[18], sx - 0, sy, 0);
				} else {
					g.setClip(sx, sy, 32, 32);
					g.drawImage(stageImages[18], sx - 32, sy, 0);
				}
			}
		} else {
			logDebug("imgink null");
		}
	}

	/**
	 * Entry work for state 58: puts the cursor on the first option and sets the dialog text.
	 */
	private void showContinue() {
		mainCanvas.cursorPos = 0;
		BoxingCanvas.textWrapper.setText("Continue?");
	}

	/**
	 * Summary panel: seconds, life and power attacks, each multiplied by 10, 15 or 20 by stage
	 * (power attacks count ten times more), then this match's score and the stored total. For
	 * example stage 1 with 40 seconds, 120 life and 2 power attacks gives 600 + 1800 + 300 = 2700.
	 */
	private void paintSummary(Graphics g) {
		long seconds = timeLeft / 12;
		int multiplier;
		if (mainCanvas.stageIndex == 1) {
			multiplier = 15;
		} else if (mainCanvas.stageIndex == 2) {
			multiplier = 20;
		} else {
			multiplier = 10;
		}
		if (seconds < 0L) {
			seconds = 0L;
		}
		int score = computeScore();
		int leftX = hudX + hudPadding;
		int rightX = hudX + hudWidth - hudPadding;
		g.setClip(0, 0, screenWidth, screenHeight);
		frameCounter++;
		if (frameCounter > 60000) {
			frameCounter = 0;
		}
		mainCanvas.drawFrame(g, hudX, hudY, hudWidth, hudHeight);
		if (bonusImages[7] != null) {
			int titleOffset = bonusImages[7].getWidth() - 37;
			int height = bonusImages[7].getHeight();
			// The title image is clipped to a 44-pixel window, showing its pixels 37 to 80.
			g.setClip(centerX - titleOffset / 2, hudY + 10, 44, height);
			g.drawImage(bonusImages[7], centerX - 37 - titleOffset / 2, hudY + 10, 20);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		int top = hudY + 10 + 26;
		drawText(g, "Time :" + seconds + "/99", leftX, top + lineSpacing * 0, 0, 0);
		drawText(g, "Life :" + playerFighters[playerIndex].score + "/250", leftX, top + lineSpacing * 1, 0, 0);
		drawText(g, "Power attack:" + playerFighters[playerIndex].outcome, leftX, top + lineSpacing * 2, 0, 0);
		drawText(g, "score:", hudX + hudPadding, top + lineSpacing * 4, 0, 0);
		drawText(g, "Total:", hudX + hudPadding, top + lineSpacing * 5, 0, 0);
		String factor = "x" + multiplier;
		drawText(g, "" + (int) seconds + factor, rightX, top + lineSpacing * 0, 24, 0);
		drawText(g, "" + playerFighters[playerIndex].score + factor, rightX, top + lineSpacing * 1, 24, 0);
		drawText(g, playerFighters[playerIndex].outcome + "x" + (multiplier * 10), rightX, top + lineSpacing * 2,
				24, 0);
		drawText(g, "" + score, rightX, top + lineSpacing * 4, 24, 0);
		drawText(g, "" + mainCanvas.highScores[mainCanvas.highscoreRank], rightX, top + lineSpacing * 5, 24, 0);
		mainCanvas.drawSoftKey(g, "Select", 1);
	}

	/**
	 * Player impact check: the player must be in strike state 4, 5 or 8 with its sprite on
	 * hitFrames[fighterId], and the opponent must share its locked value or have animTimer below
	 * 1. When no hit happens an idle player with a combo above 4 goes to state 14.
	 */
	private void updatePlayerAttack() {
		if (playerFighters[playerIndex].currentState != 4 && playerFighters[playerIndex].currentState != 5
				&& playerFighters[playerIndex].currentState != 8
				|| playerFighters[playerIndex].locked != opponentFighters[opponentIndex].locked
						&& opponentFighters[opponentIndex].animTimer >= 1
				|| playerSprites[playerIndex].elapsed != GameConfig.hitFrames[playerFighters[playerIndex].fighterId]) {
			if (playerFighters[playerIndex].currentState == 0 && playerFighters[playerIndex].combo > 4) {
				playerFighters[playerIndex].requestState((byte) 14);
			}
		} else {
			playerFighters[playerIndex].combo++;
			if (opponentFighters[opponentIndex].currentState != 1) {
				// Damage is 20 minus the opponent's defense with a floor of 0, so defense 8
				// removes 12; the power strike, state 8, deals (20 - defense) * 2, 24 in that
				// case, and shakes the screen.
				int damage = 20 - opponentFighters[opponentIndex].defense;
				if (damage < 0) {
					damage = 0;
				}
				if (playerFighters[playerIndex].currentState == 8) {
					damage = (20 - opponentFighters[opponentIndex].defense) * 2;
					setShake(true, true, 4);
				}
				opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].score - damage;
				// The defender gains 6 power and the attacker 3, as long as each is still
				// standing.
				if (opponentFighters[opponentIndex].score > 0) {
					opponentFighters[opponentIndex].addPower(6);
				}
				if (playerFighters[playerIndex].score > 0) {
					playerFighters[playerIndex].addPower(3);
				}
				opponentFighters[opponentIndex].dodging = true;
				if (BoxingCanvas.soundOn) {
					mainCanvas.soundPlayer.setChannel(3);
					mainCanvas.soundPlayer.play(1);
				}
				if (playerFighters[playerIndex].currentState == 4) {
					playerSprites[playerIndex].configure(true, true, 3, 3);
					opponentFighters[opponentIndex].requestState((byte) 7);
					knockedAside = true;
				} else {
					playerSprites[playerIndex].configure(true, true, 3, 3);
					knockedAside = false;
					opponentFighters[opponentIndex].requestState((byte) 6);
				}
				mainCanvas.frameDelay = 20;
				resultPending = true;
			} else {
				opponentSprites[opponentIndex].configure(true, true, 3, 3);
				if (playerFighters[playerIndex].currentState == 8) {
					int damage = 20 - opponentFighters[opponentIndex].defense;
					int guarded = (damage < 0 ? 0 : damage) / 2;
					opponentFighters[opponentIndex].score = opponentFighters[opponentIndex].score - guarded;
					opponentFighters[opponentIndex].dodging = true;
					opponentFighters[opponentIndex].enterState((byte) 0, GameConfig.recoverTimes[0]);
				} else {
					opponentFighters[opponentIndex].setAction((byte) 34);
				}
			}
		}
		if (playerFighters[playerIndex].power == 60) {
			playerFlashTimer++;
			if (playerFlashTimer >= 3) {
				playerFlashTimer = 0;
			}
		}
	}

	/** Draws the symbol duel: both sides cycle through symbols until frame 40 picks one. */
	private void paintSymbols(Graphics g) {
		drawClippedImage(g, stageImages[19], 0, 41, 3, 185);
		drawClippedImage(g, stageImages[19], 1, 41, screenWidth - 3 - 41, 46);
		// The picks are made here in paint at frame 40, and tickSymbols compares them at frame 50.
		// Before that both symbols step 0, 1, 2, 3 each frame.
		if ((symbolPhase == 1 || symbolPhase == 2) && frameCounter <= 40) {
			if (frameCounter == 40) {
				playerSymbol = (byte) BoxingCanvas.randomInt(4);
				if (playerSymbol == 3 && BoxingCanvas.randomInt(100) < 35) {
					playerSymbol = 3;
				}
				// A 3 rolled for the opponent is kept 35 percent of the time and otherwise
				// replaced by 0 to 2.
				opponentSymbol = (byte) BoxingCanvas.randomInt(4);
				if (opponentSymbol == 3) {
					if (BoxingCanvas.randomInt(100) < 35) {
						opponentSymbol = 3;
					} else {
						opponentSymbol = (byte) BoxingCanvas.randomInt(3);
					}
				}
			} else {
				playerSymbol = (byte) ((playerSymbol + 1) % 4);
				opponentSymbol = (byte) ((opponentSymbol + 1) % 4);
			}
		}
		if (frameCounter >= 40) {
			g.setClip(0, 0, screenWidth, screenHeight);
			// Symbol 3 gives the fighter its own fighterId as the held item, once, on frame 40.
			if (playerSymbol == 3) {
				if (frameCounter == 40) {
					playerFighters[playerIndex].itemSlot = playerFighters[playerIndex].fighterId;
				}
				powerIcons.drawFrame(playerFighters[playerIndex].itemSlot, g, 30, 33, 17);
			}
			if (opponentSymbol == 3) {
				if (frameCounter == 40) {
					opponentFighters[opponentIndex].itemSlot = opponentFighters[opponentIndex].fighterId;
				}
				powerIcons.drawFrame(opponentFighters[opponentIndex].itemSlot, g, screenWidth - 30, 33, 17);
			}
		}
		if (playerSymbol == 0) {
			drawClippedImage(g, stageImages[20], 0, 26, 10, 193);
		} else if (playerSymbol == 1) {
			drawClippedImage(g, stageImages[20], 1, 26, 10, 193);
		} else if (playerSymbol == 2) {
			drawClippedImage(g, stageImages[20], 2, 26, 10, 193);
		} else if (playerSymbol == 3) {
			drawClippedImage(g, stageImages[20], 3, 26, 10, 193);
		}
		// && binds tighter than ||, so the noise row shows for all of phase 1 and for phase 2 up
		// to frame 40.
		if (symbolPhase == 1 || symbolPhase == 2 && frameCounter <= 40) {
			int count = 0;
			int offset = 0;
			while (count < 3) {
				int frame = BoxingCanvas.randomInt(3);
				drawClippedImage(g, stageImages[21], frame, 7, offset + 11, 193 + 26);
				count++;
				offset += 9;
			}
		}
		int opponentSymbolX = screenWidth - 3 - 41 + 7;
		if (opponentSymbol == 0) {
			drawClippedImage(g, stageImages[20], 0, 26, opponentSymbolX, 54);
		} else if (opponentSymbol == 1) {
			drawClippedImage(g, stageImages[20], 1, 26, opponentSymbolX, 54);
		} else if (opponentSymbol == 2) {
			drawClippedImage(g, stageImages[20], 2, 26, opponentSymbolX, 54);
		} else if (opponentSymbol == 3) {
			drawClippedImage(g, stageImages[20], 3, 26, opponentSymbolX, 54);
		}
		if (symbolPhase == 1 || symbolPhase == 2 && frameCounter <= 40) {
			int count = 0;
			int offset = 0;
			while (count < 3) {
				int frame = BoxingCanvas.randomInt(3);
				drawClippedImage(g, stageImages[21], frame, 7, screenWidth - 3 - 41 + 9 + offset, 54 + 26);
				count++;
				offset += 9;
			}
		}
	}

	/**
	 * Score: seconds left times the stage multiplier (10, 15 or 20), plus life times the
	 * multiplier, plus power attacks times ten times the multiplier. A negative life is set to 0
	 * first, changing the fighter itself.
	 */
	private int computeScore() {
		long seconds = timeLeft / 12;
		int multiplier = 10;
		if (mainCanvas.stageIndex == 1) {
			multiplier = 15;
		} else if (mainCanvas.stageIndex == 2) {
			multiplier = 20;
		}
		if (seconds < 0L) {
			seconds = 0L;
		}
		if (playerFighters[playerIndex].score < 0) {
			playerFighters[playerIndex].score = 0;
		}
		return (int) seconds * multiplier + playerFighters[playerIndex].score * multiplier
				+ playerFighters[playerIndex].outcome * multiplier * 10;
	}

	/**
	 * Story page for the level just unlocked; Font.getFont(64, 0, 8) asks for a proportional,
	 * plain, small font.
	 */
	private void paintSelect(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		mainCanvas.drawFrame(g, hudX, hudY, hudWidth, hudHeight);
		BoxingCanvas.textWrapper.setSize(hudWidth, 150);
		if (mainCanvas.unlockLevel == 1) {
			BoxingCanvas.textWrapper.setText(StoryText.lines[0]);
			BoxingCanvas.textWrapper.setFont(Font.getFont(64, 0, 8));
		} else if (mainCanvas.unlockLevel == 2) {
			BoxingCanvas.textWrapper.setText(StoryText.lines[1]);
			BoxingCanvas.textWrapper.setFont(Font.getFont(64, 0, 8));
		} else if (mainCanvas.unlockLevel == 3) {
			BoxingCanvas.textWrapper.setText(StoryText.lines[2]);
			BoxingCanvas.textWrapper.setFont(Font.getFont(64, 0, 8));
		}
		BoxingCanvas.textWrapper.drawPage(g, 10, 40, 16777215, 0);
		mainCanvas.drawSoftKey(g, "Select", 1);
	}

	/**
	 * Background type 4: ten sky bands, the ground anchored BOTTOM|LEFT (36) to the bottom edge,
	 * and eight bobbing clouds.
	 */
	private void paintBgDay(Graphics g) {
		short[][] cloudSpots = { { 118, 35 }, { 14, 10 }, { 19, 64 }, { 148, 87 }, { 29, 14 }, { 95, 16 },
				{ 164, 5 }, { 54, 97 } };
		bgImages[0].getWidth();
		g.setClip(0, 0, screenWidth, screenHeight);
		int[] colors = { 1966403, 3282263, 4594537, 5779576, 7882848, 8799059, 10371886, 12084020, 14184504,
				14191416 };
		int[] bands = { 0, 54, 68, 81, 88, 105, 123, 159, 175, 191, 211 };
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < colors.length; i++) {
			g.setColor(colors[i]);
			g.fillRect(0, bands[i], screenWidth, bands[i + 1] - bands[i]);
		}
		g.drawImage(bgImages[1], 0, screenHeight, 36);
		int total = starOffsets.length;
		boolean move = false;
		for (int i = 0; i < total; i++) {
			if (i == 0 && frameCounter % 9 == 0) {
				move = true;
			} else if (i != 0 && frameCounter % 5 == 0) {
				move = true;
			}
			if (move) {
				// Each offset moves one pixel when it moves and reverses after passing 3 or -3, so
				// it swings from -4 to 4.
				if (starDirections[i]) {
					starOffsets[i]--;
					if (starOffsets[i] < -3) {
						starDirections[i] = !starDirections[i];
					}
				} else {
					starOffsets[i]++;
					if (starOffsets[i] > 3) {
						starDirections[i] = !starDirections[i];
					}
				}
			}
			short sx = cloudSpots[i][0];
			int sy = cloudSpots[i][1] + starOffsets[i];
			// Cloud 0 is the whole bgImages[3]; clouds 1 to 3 show the first 16-pixel frame of
			// bgImages[2] and clouds 4 to 7 the second.
			if (i == 0) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(bgImages[3], sx, sy, 0);
			} else if (i < 4) {
				g.setClip(sx, sy, 16, 16);
				g.drawImage(bgImages[2], sx, sy, 0);
			} else {
				g.setClip(sx, sy, 16, 16);
				g.drawImage(bgImages[2], sx - 16, sy, 0);
			}
		}
	}

	/**
	 * Update for state 59: stateTicks counts up to loadStepCount, and from then on the skill
	 * images are released and both pose sprites are bound. When transitionTimer reaches 0 before
	 * that, it is bumped back to 1, so the pose screen, state 51, is only requested after loading.
	 */
	private void tickReload() {
		if (mainCanvas.stateTicks < mainCanvas.loadStepCount) {
			mainCanvas.stateTicks++;
		} else {
			skillBoard.releaseImages();
			cpuSprites[0].init(skillBoard);
			cpuSprites[1].init(skillBoard);
		}
		if (mainCanvas.transitionTimer > 0) {
			mainCanvas.transitionTimer--;
			if (mainCanvas.transitionTimer == 0) {
				if (mainCanvas.stateTicks < mainCanvas.loadStepCount) {
					mainCanvas.transitionTimer++;
				} else {
					nextState = 51;
				}
			}
		}
	}

	/**
	 * Background type 3: a ground fill from y 110, six sky bands over the top 66 rows, the
	 * backdrop and four rocks.
	 */
	private void paintBgDusk(Graphics g) {
		int[][] rocks = { { 164, 130 }, { -25, 146 }, { 36, 177 }, { 113, 166 } };
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(14595672);
		g.fillRect(0, 110, screenWidth, screenHeight - 110);
		int[] colors = { 15376410, 16300073, 16304413, 16308762, 16310810, 16315930 };
		int[] bands = { 0, 21, 32, 40, 47, 53, 66 };
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0, l = colors.length; i < l; i++) {
			g.setColor(colors[i]);
			g.fillRect(0, bands[i], screenWidth, bands[i + 1] - bands[i]);
		}
		g.drawImage(bgImages[1], 0, 0, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0, l = rocks.length; i < l; i++) {
			g.drawImage(bgImages[2], rocks[i][0], rocks[i][1], 0);
		}
	}

	/** Symbol duel mode: the winner of each exchange strikes the other fighter. */
	private void tickSymbols() {
		// Phase 0 waits for handleKey. Phase 1 spins 20 frames and jumps to 25; phase 2 adds 20 to
		// frameDelay per frame up to frame 40, slowing the spin to 350 at frame 39, and resets it
		// at 40.
		switch (symbolPhase) {
		case 0:
			frameCounter = 0;
			symbolDouble = false;
			playerSprites[playerIndex].update();
			opponentSprites[opponentIndex].update();
			break;
		case 1:
			frameCounter++;
			if (frameCounter == 20) {
				symbolPhase = 2;
				frameCounter = 25;
			}
			break;
		case 2:
			frameCounter++;
			if (frameCounter <= 40) {
				mainCanvas.frameDelay += 20;
			}
			if (frameCounter == 40) {
				mainCanvas.frameDelay = 70;
				break;
			}
			if (frameCounter == 50) {
				symbolPhase = 3;
				frameCounter = 0;
				mainCanvas.frameDelay = 70;
				// At frame 50 the picks are compared: equal picks replay from phase 0. 1 beats 0,
				// 0 beats 2, 2 beats 1, and 3 beats any other symbol.
				if (playerSymbol == opponentSymbol) {
					symbolPhase = 0;
					break;
				}
				playerWinsExchange = true;
				switch (playerSymbol) {
				case 0:
					if (opponentSymbol != 1 && opponentSymbol != 3) {
						break;
					}
					playerWinsExchange = false;
					break;
				case 1:
					if (opponentSymbol != 2 && opponentSymbol != 3) {
						break;
					}
					playerWinsExchange = false;
					break;
				case 2:
					if (opponentSymbol != 0 && opponentSymbol != 3) {
						break;
					}
					playerWinsExchange = false;
					break;
				case 3:
					if (opponentSymbol != 3) {
						playerWinsExchange = true;
						break;
					}
					symbolPhase = 0;
					break;
				default:
					break;
				}
				// symbolDouble is set when exactly one side shows 3; the winner then fires its
				// item through resolveStrike, and otherwise throws a random punch.
				if ((playerSymbol == 3 || opponentSymbol == 3) && playerSymbol + opponentSymbol != 6) {
					symbolDouble = true;
				}
				if (symbolPhase == 3) {
					// Only team mode moves playerIndex, so index 0 is the active fighter in this
					// mode.
					playerFighters[0].stateTimer = 0;
					opponentFighters[0].stateTimer = 0;
					int roll = BoxingCanvas.randomInt(100);
					if (playerWinsExchange) {
						if (symbolDouble) {
							resolveStrike(true);
						} else if (roll > 50) {
							playerFighters[0].requestState((byte) 4);
						} else {
							playerFighters[0].requestState((byte) 5);
						}
					} else if (symbolDouble) {
						resolveStrike(false);
					} else if (roll > 50) {
						opponentFighters[0].requestState((byte) 4);
					} else {
						opponentFighters[0].requestState((byte) 5);
					}
					frameCounter = 0;
				}
			}
			break;
		case 3:
			// The exchange lands on the winner's hitFrames frame for a fixed 25 life; with
			// symbolDouble the reaction is left to the item.
			if (playerWinsExchange) {
				if (playerSprites[playerIndex].elapsed == GameConfig.hitFrames[playerFighters[playerIndex].fighterId]) {
					symbolPhase = 4;
					opponentFighters[0].score -= 25;
					if (BoxingCanvas.soundOn) {
						mainCanvas.soundPlayer.setChannel(3);
						mainCanvas.soundPlayer.play(1);
					}
					if (!symbolDouble) {
						if (playerFighters[playerIndex].currentState == 4) {
							opponentFighters[opponentIndex].requestState((byte) 7);
							knockedAside = true;
							break;
						}
						knockedAside = false;
						opponentFighters[opponentIndex].requestState((byte) 6);
					}
				}
				break;
			}
			if (opponentSprites[opponentIndex].elapsed == GameConfig.hitFrames[opponentFighters[opponentIndex].fighterId]) {
				symbolPhase = 4;
				playerFighters[0].score -= 25;
				if (BoxingCanvas.soundOn) {
					mainCanvas.soundPlayer.setChannel(5);
					mainCanvas.soundPlayer.play(1);
				}
				if (!symbolDouble) {
					if (opponentFighters[opponentIndex].currentState == 4) {
						playerFighters[playerIndex].requestState((byte) 7);
						knockedAside = true;
						break;
					}
					knockedAside = false;
					playerFighters[opponentIndex].requestState((byte) 6);
				}
			}
			break;
		case 4:
			// Phase 4 returns to phase 0 once both fighters are idle again.
			frameCounter++;
			if (playerFighters[0].currentState == 0 && opponentFighters[0].currentState == 0) {
				symbolPhase = 0;
			}
			break;
		default:
			break;
		}
		if (playerFighters[0].score < 1) {
			finishMode = 1;
			nextState = 55;
		} else if (opponentFighters[0].score < 1) {
			finishMode = 1;
			nextState = 55;
		}
		if (frameCounter > 60000) {
			frameCounter = 0;
		}
		// frameCounter stays 0 through phases 0 and 3, so there the clock drops every frame
		// instead of every second one.
		if (frameCounter % 2 == 0) {
			timeLeft--;
		}
		if (timeLeft < 1) {
			finishMode = 1;
			nextState = 55;
		}
	}

	/**
	 * Continue dialog: codes 2, 8, 12 and 18 toggle the cursor between 0 and 1, and codes 5, 7 and
	 * 15 confirm.
	 */
	private void onContinueKey(int keyCode) {
		switch (keyCode) {
		case 2:
		case 8:
		case 12:
		case 18:
			if (mainCanvas.cursorPos == 0) {
				mainCanvas.cursorPos = 1;
				break;
			}
			mainCanvas.cursorPos = 0;
			break;
		case 5:
		case 7:
		case 15:
			handleMenuSelect();
			break;
		default:
			break;
		}
	}

	/**
	 * Intro, driven from paint two steps per frame from 200. The opponent punches at 200 and 180,
	 * changes to state 16 at 160 and jumps to 120; from 90 the player rises 15 pixels per frame to
	 * its resting y. At 58 the label appears and the value jumps to 30; round 1 or ready shows
	 * down to 12 and fight from 10, and below -5 the battle, state 41, is requested.
	 */
	private void paintIntro(Graphics g) {
		opponentFighters[opponentIndex].update();
		paintBackground(g);
		paintOpponent(g);
		paintPlayerActor(g);
		paintStatusBar(g);
		if (frameCounter == 200) {
			opponentFighters[opponentIndex].requestState((byte) 4);
		} else if (frameCounter == 180) {
			opponentFighters[opponentIndex].requestState((byte) 5);
		} else if (frameCounter == 160) {
			opponentFighters[opponentIndex].requestState((byte) 16);
			frameCounter = 120;
		}
		if (frameCounter <= 90) {
			int maxGroundY = (GameConfig.sfxLengths[playerFighters[playerIndex].fighterId]
					+ GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId]
					- GameConfig.sfxOffsets[opponentFighters[opponentIndex].fighterId]) / 2;
			playerY -= 15;
			if (playerY <= maxGroundY + 180) {
				maxGroundY += 180;
				playerY = maxGroundY;
			}
		}
		frameCounter -= 2;

		if (frameCounter <= 60) {
			if (frameCounter <= 11) {
				mainCanvas.drawLabelImage(g, "fight", centerX, nextScene, 3, 1);
				if (frameCounter < -5) {
					nextState = 41;
				}
			} else if (frameCounter > 0) {
				g.setClip(0, 0, screenWidth, screenHeight);
				if ((frameCounter % 80 > 2) && frameCounter > 11 && frameCounter <= 60) {
					if (mainCanvas.gameMode == 0) {
						mainCanvas.drawLabelImage(g, "round", centerX, nextScene, 3, 1);
						mainCanvas.drawImageStrip(g, bonusImages[10], 1, 25, centerX - 10, nextScene + 30);
					} else {
						mainCanvas.drawLabelImage(g, "ready", centerX, nextScene, 3, 1);
					}
					if (frameCounter == 58) {
						frameCounter = 30;
						if (BoxingCanvas.soundOn) {
							mainCanvas.soundPlayer.setChannel(7);
							mainCanvas.soundPlayer.play(1);
						}
					}
				}
			}
		}
		mainCanvas.drawSoftKey(g, "Menu", 1);
	}

	/**
	 * Update for state 55, ticking the frame count paintResult uses. After an exchange (finishMode
	 * 0) the battle resumes after 20 frames; after a knockout the match ends at frame 20 through
	 * the pose screen, state 59, once the mode's end condition holds.
	 */
	private void tickRound() {
		frameCounter++;
		if (finishMode == 0) {
			if (frameCounter > 20) {
				nextState = 41;
				currentState = 41;
			}
		} else if (finishMode == 1) {
			if (resultType == 0) {
				if (mainCanvas.gameMode == 2) {
					if (frameCounter == 20) {
						if (opponentDefeated && opponentFighters[opponentIndex].score < 1
								|| playerLocked && playerFighters[playerIndex].score < 1 || timeLeft < 1) {
							nextState = 59;
						} else {
							nextState = 41;
							currentState = 41;
						}
					}
				} else if (mainCanvas.gameMode == 0) {
					if (frameCounter == 20) {
						if (opponentSkipped && opponentFighters[opponentIndex].score < 1
								|| playerFighters[playerIndex].score < 1 && playerSkipped) {
							nextState = 59;
						} else {
							nextState = 41;
							currentState = 41;
						}
					}
				} else if (frameCounter == 20) {
					nextState = 59;
				}
			} else if (resultType >= 1) {
				// Timeout in mode 0: the side with less life is knocked down, a tie counting
				// against the player. Without an earlier recovery it goes to the recovery screen,
				// otherwise its life is zeroed and the result screen replays as a knockout; the
				// clock is refilled to 1188 either way.
				if (mainCanvas.gameMode == 0) {
					if (frameCounter == 20) {
						if (opponentFighters[opponentIndex].score >= playerFighters[playerIndex].score) {
							if (playerFighters[playerIndex].hitCount == 0) {
								opponentFighters[opponentIndex].requestState((byte) 0);
								opponentFighters[opponentIndex].update();
								playerFighters[playerIndex].requestState((byte) 0);
								playerFighters[playerIndex].update();
								playerFighters[playerIndex].requestState((byte) 9);
								playerTurn = true;
								playerFighters[playerIndex].score = 0;
								scoreTimer = 0;
								nextState = 50;
							} else {
								// The state is already 55, so no entry work runs and frameCounter
								// is restarted here by hand.
								frameCounter = 0;
								playerFighters[playerIndex].score = 0;
								resultType = 0;
								finishMode = 1;
								nextState = 55;
							}
						} else if (opponentFighters[opponentIndex].hitCount == 0) {
							opponentFighters[opponentIndex].requestState((byte) 0);
							opponentFighters[opponentIndex].update();
							playerFighters[playerIndex].requestState((byte) 0);
							playerFighters[playerIndex].update();
							opponentFighters[opponentIndex].requestState((byte) 9);
							playerTurn = false;
							opponentFighters[opponentIndex].score = 0;
							nextState = 50;
							opponentBusy = true;
						} else {
							frameCounter = 0;
							resultType = 0;
							opponentFighters[opponentIndex].score = 0;
							finishMode = 1;
							nextState = 55;
							currentState = 55;
						}
						timeLeft = 1188;
					}
				} else if (frameCounter == 20) {
					frameCounter = 0;
					resultType = 0;
					finishMode = 1;
					nextState = 55;
					currentState = 55;
				}
			}
		}
	}

	/**
	 * Background type 2, also the fallback: a ground fill, four gradient bands below the top image
	 * (8, 13, 14 and 47 rows), scenery, and rising stars.
	 */
	private void paintBgFlat(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(1433838);
		g.fillRect(0, 110, screenWidth, screenHeight - 110);
		bgImages[1].getWidth();
		int offsetY = bgImages[0].getHeight();
		final int[] colors = { 1237503, 52991, 43775, 34047 };
		final int[] linePos = { 0, 8, 21, 35, 82 };
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0, l = colors.length; i < l; i++) {
			g.setColor(colors[i]);
			g.fillRect(0, linePos[i] + offsetY, screenWidth, linePos[i + 1] - linePos[i]);
		}
		g.drawImage(bgImages[0], 0, 0, 0);
		g.drawImage(bgImages[2], 0, 69, 0);
		g.drawImage(bgImages[3], -17, 149, 0);
		g.drawImage(bgImages[3], 117, 148, 0);
		g.drawImage(bgImages[3], 159, 156, 0);
		// Only the first half of starRows, 4 of 9 rows, is drawn. Each star rises a pixel per
		// frame and past y -12 reappears at a random x and a y of 63 plus randomInt(52), as a
		// small (type 0) or large star with even odds.
		int starSmallLimit = starRows.length / 2;
		for (int i = 0, l = starRows.length; i < l && i < starSmallLimit; i++) {
			if (starRows[i][2] == 0) {
				g.setClip(starRows[i][0], starRows[i][1], 5, 5);
				g.drawImage(bgImages[4], starRows[i][0] - 12, starRows[i][1] - 6, 0);
			} else {
				g.setClip(starRows[i][0], starRows[i][1], 12, 12);
				g.drawImage(bgImages[4], starRows[i][0], starRows[i][1], 0);
			}
			starRows[i][1]--;
			if (starRows[i][1] < -12) {
				starRows[i][0] = (short) BoxingCanvas.randomInt(screenWidth);
				starRows[i][1] = (short) (BoxingCanvas.randomInt(52) + 63);
				if (BoxingCanvas.randomInt(100) < 50) {
					starRows[i][2] = 0;
				} else {
					starRows[i][2] = 1;
				}
			}
		}
	}

	/**
	 * Draws side effect 0 on the opponent's baseline 60 pixels left or right of centre.
	 */
	private void paintEnemyEffect(Graphics g) {
		int y = this.opponentY;
		g.setClip(0, 0, screenWidth, screenHeight);
		if (cooldowns[0] > 0) {
			if (cooldownFlags[0]) {
				if (cooldownFaces[0]) {
					g.drawImage(effectImages[10], centerX - 60, y, 33);
				} else {
					g.drawImage(effectImages[10], centerX + 60, y, 33);
				}
			} else if (cooldownFaces[0]) {
				g.drawImage(stageImages[14], centerX - 60, y, 33);
			} else {
				g.drawImage(stageImages[14], centerX + 60, y, 33);
			}
		}
	}

	/**
	 * Entry work for state 51: the player wins only with more life than the opponent. A win plays
	 * pose 17 with coloured dots; a loss plays pose 20, or 6 for fighterId 7. isVersusCpu records
	 * the win for the later menus, and transitionTimer -11 starts the pose screen's overlay.
	 */
	private void startResult() {
		if (playerFighters[playerIndex].score > opponentFighters[opponentIndex].score) {
			isVersusCpu = true;
			cpuSprites[playerIndex].start(17, true);
			if (BoxingCanvas.soundOn) {
				mainCanvas.soundPlayer.setChannel(1);
				mainCanvas.soundPlayer.play(1);
			}
			inkMode = 2;
			randomizeWaves();
		} else {
			isVersusCpu = false;
			if (playerFighters[playerIndex].fighterId == 7) {
				cpuSprites[playerIndex].start(6, true);
			} else {
				cpuSprites[playerIndex].start(20, true);
			}
			if (BoxingCanvas.soundOn) {
				mainCanvas.soundPlayer.setChannel(2);
				mainCanvas.soundPlayer.play(1);
			}
		}
		if (mainCanvas.gameMode == 0 && playerFighters[playerIndex].score > 0) {
		}
		mainCanvas.transitionTimer = -11;
	}

	/**
	 * Mirror of paintPlayerActor for the opponent, with 15-pixel reaction shifts, its own sway
	 * table, impact image and guardTable freeze frame.
	 */
	private void paintOpponent(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (opponentFighters[opponentIndex].currentState != 2 && opponentFighters[opponentIndex].currentState != 3) {
			if (opponentFighters[opponentIndex].currentState == 6) {
				opponentSprites[opponentIndex].paint(g, centerX - 15, opponentY);
			} else if (opponentFighters[opponentIndex].currentState == 7) {
				opponentSprites[opponentIndex].paint(g, centerX + 15, opponentY);
			} else {
				opponentSprites[opponentIndex].paint(g, centerX, opponentY);
			}
		} else {
			int flip = opponentFighters[opponentIndex].currentState == 3 ? 1 : -1;
			opponentSprites[opponentIndex].paint(g,
					flip * GameConfig.wobbleTableB[opponentFighters[opponentIndex].animTimer] + centerX, opponentY);
		}
		int sy = opponentY - GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId]
				- skillOffsets[opponentFighters[opponentIndex].fighterId];
		int xEffect = skillWidths[opponentFighters[opponentIndex].fighterId] + 15;
		if (opponentFighters[opponentIndex].currentState == 6) {
			g.setClip(0, 0, centerX - xEffect, screenHeight);
			g.drawImage(stageImages[11], centerX - xEffect, sy, 17);
		} else if (opponentFighters[opponentIndex].currentState == 7) {
			g.setClip(centerX + xEffect, 0, centerX, screenHeight);
			g.drawImage(stageImages[11], xEffect + centerX, sy, 17);
		}
		if (opponentFighters[opponentIndex].itemTargetSlot >= 0 && opponentFighters[opponentIndex].itemTargetSlot < 12
				&& opponentFighters[opponentIndex].hitCount < 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			labelFrame.drawFrame(opponentFighters[opponentIndex].itemTargetSlot / 3, g, centerX, sy, 17);
		}
		if ((opponentFighters[opponentIndex].actionState != 31
				|| opponentSprites[opponentIndex].elapsed < GameConfig.guardTable[opponentFighters[opponentIndex].fighterId]
				|| opponentFighters[opponentIndex].hitCount >= 1) && (currentState != 48 || cpuAttackState != 0)
				&& mainCanvas.transitionTimer < -11) {
			if (opponentSprites[opponentIndex].animId != 5 && opponentSprites[opponentIndex].animId == 22) {
			}
			opponentSprites[opponentIndex].update();
		}
	}

	public int drawText(Graphics g, String str, int anchorX, int anchorY, int hOff, int vOff) {
		return mainCanvas.drawTextLine(g, str, anchorX, anchorY, hOff, vOff);
	}

	/** Runs the one-time setup of a state when it is entered. */
	public void runState() {
		if (nextState != currentState) {
			switch (nextState) {
			case 46:
				commitPending();
				break;
			case 48:
				pickRhythmPattern();
				break;
			case 50:
				scoreTimer = 0;
				break;
			case 51:
				startResult();
				break;
			case 52:
				computePositions();
				break;
			case 53:
				resetBattle();
				break;
			case 54:
				prepareNextFight();
				break;
			case 55:
				resetMatch();
				break;
			case 56:
				clearTimer();
				break;
			case 58:
				showContinue();
				break;
			case 59:
				setupRound();
				break;
			case 60:
				skipPaint();
				break;
			default:
				break;
			}
			currentState = nextState;
		}
	}

	/**
	 * Draws one frame of a horizontal strip of equal frames: clip to frame_w by the image height
	 * at (x, y), draw shifted left by frame * frame_w, then restore the caller's clip. Anchor 0x14
	 * is TOP|LEFT; frame 2 of 25-pixel frames draws the strip at x - 50.
	 */
	void drawClippedImage(Graphics g, Image im, int frame, int frame_w, int x, int y) {
		int old_x = g.getClipX();
		int old_y = g.getClipY();
		int old_width = g.getClipWidth();
		int old_height = g.getClipHeight();
		g.setClip(x, y, frame_w, im.getHeight());
		g.drawImage(im, x - (frame * frame_w), y, 0x14);
		g.setClip(old_x, old_y, old_width, old_height);
	}

	public void paint(Graphics g) {
		// States without a case paint nothing; the screen keeps whatever the canvas shows.
		switch (currentState) {
		case 41:
			paintBattle(g);
			break;
		case 46:
			paintSummary(g);
			break;
		case 47:
			paintScores(g);
			break;
		case 48:
			paintRhythm(g);
			break;
		case 49:
			paintBattleFull(g);
			break;
		case 50:
			paintRound(g);
			break;
		case 51:
			paintVictoryPose(g);
			break;
		case 52:
			paintIntro(g);
			break;
		case 53:
			paintLoading(g);
			break;
		case 54:
			paintSlide(g);
			break;
		case 55:
			paintResult(g);
			break;
		case 56:
			paintEnding(g);
			break;
		case 57:
			paintSelect(g);
			break;
		case 58:
			mainCanvas.drawConfirmDialog(g);
			break;
		case 59:
			paintOverlay(g);
			break;
		case 60:
			noopPaint(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts a fight: clock 1188 (99 displayed seconds), reset fighters and flags. The player side
	 * gets 250 life, comboHits 20 and defense 10; the opponent's stats come from the stage tables
	 * in mode 0, the arcade preset in mode 1, random presets in mode 2, and mode 3 sets 500 life
	 * on both sides. Only team mode sets up both members.
	 */
	public void initFight() {
		timeLeft = 1188;
		skillWidths = null;
		skillHeights = null;
		skillOffsets = null;
		skillWidths = new int[] { 7, 3, 8, 35, 25, 25, 35, 18, 18 };
		skillHeights = new int[] { 7, 35, 8, 25, 35, 18, 35, 20, 18 };
		skillOffsets = new int[] { 28, 22, 20, 30, 36, 23, 25, 27, 23, 23 };
		mainCanvas.frameDelay = 70;
		isVersusCpu = false;
		playerTurn = false;
		scoreTimer = 0;
		cooldowns[1] = 0;
		cooldowns[0] = 0;
		playerPower = -1;
		opponentPower = -1;
		stageClear = false;
		int fighterCount = mainCanvas.gameMode == 2 ? playerFighters.length : 1;
		int lastPreset = 0;
		int preset = 0;
		for (int i = 0; i < fighterCount; i++) {
			playerFighters[i].reset();
			playerFighters[i].maxHealth = 250;
			playerFighters[i].score = 250;
			playerFighters[i].isPlayer = true;
			playerFighters[i].fighterId = mainCanvas.playMan[i];
			playerFighters[i].comboHits = 20;
			playerFighters[i].defense = 10;
			playerFighters[i].requestState((byte) 0);
			opponentFighters[i].reset();
			switch (mainCanvas.gameMode) {
			case 0:
				opponentFighters[i].score = opponentFighters[i].maxHealth = GameConfig.lifeTable[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].comboHits = (short) GameConfig.strengthTable[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].defense = (short) GameConfig.defenceTable[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].dodgeChance = GameConfig.speedTableB[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].guardChance = GameConfig.guardTableB[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].counterChance = GameConfig.rangeTable[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				opponentFighters[i].attackChance = GameConfig.attackTableB[mainCanvas.stageIndex][mainCanvas.opponentIndex];
				break;
			case 1:
				opponentFighters[i].score = opponentFighters[i].maxHealth = GameConfig.arcadeHealth[presetIndex];
				opponentFighters[i].comboHits = (short) GameConfig.arcadeAttack[presetIndex];
				opponentFighters[i].defense = (short) GameConfig.arcadeDefense[presetIndex];
				opponentFighters[i].dodgeChance = GameConfig.arcadeDodge[presetIndex];
				opponentFighters[i].guardChance = GameConfig.arcadeGuard[presetIndex];
				opponentFighters[i].counterChance = GameConfig.arcadeCounter[presetIndex];
				opponentFighters[i].attackChance = GameConfig.arcadeAggression[presetIndex];
				break;
			case 2:
				// The loop rolls until the preset differs from the previous one; both start at 0,
				// so the first member never gets preset 0 and the second never matches the first.
				for (; preset == lastPreset; preset = BoxingCanvas.randomInt(3)) {
				}
				opponentFighters[i].score = opponentFighters[i].maxHealth = GameConfig.arcadeHealth[preset];
				opponentFighters[i].comboHits = (short) GameConfig.arcadeAttack[preset];
				opponentFighters[i].defense = (short) GameConfig.arcadeDefense[preset];
				opponentFighters[i].dodgeChance = GameConfig.arcadeDodge[preset];
				opponentFighters[i].guardChance = GameConfig.arcadeGuard[preset];
				opponentFighters[i].counterChance = GameConfig.arcadeCounter[preset];
				opponentFighters[i].attackChance = GameConfig.arcadeAggression[preset];
				lastPreset = preset;
				break;
			case 3:
				playerFighters[0].maxHealth = 500;
				playerFighters[0].score = 500;
				opponentFighters[0].maxHealth = 500;
				opponentFighters[0].score = 500;
				break;
			default:
				break;
			}
			opponentFighters[i].isPlayer = false;
			opponentFighters[i].fighterId = mainCanvas.opponentPick[i];
			opponentFighters[i].requestState((byte) 0);
		}
		inkDots = new int[3][30][3];
		// Background type 0 gets falling dots (ink mode 1); the pose screen later uses mode 2 for
		// coloured ones.
		if (backgroundType == 0) {
			inkMode = 1;
			randomizeWaves();
		} else {
			inkMode = 0;
		}
		ballTarget = 0;
		// Mode 3 replaces the fighting state with the symbol duel, state 49, starting at phase 0.
		if (mainCanvas.gameMode == 3) {
			nextState = 49;
			symbolPhase = 0;
		}
		placeFighters();
	}

	/**
	 * State 56, the item 7 scene on black. A long strip is drawn with its top at -(screenHeight -
	 * y) so only its lower part reaches the screen; with 320 height and y 200 the top is at -120.
	 * rivalAction 7 on the player means the opponent used the item, and the strip is drawn in
	 * front of the player in that case and behind otherwise.
	 */
	public void paintEnding(Graphics g) {
		applyShakeTransform(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		paintOpponent(g);
		if (playerFighters[playerIndex].rivalAction == 7) {
			paintPlayerActor(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			scoreLabel.drawCurrentFrame(g, centerX, -(screenHeight - opponentY), 17);
		} else {
			g.setClip(0, 0, screenWidth, screenHeight);
			scoreLabel.drawCurrentFrame(g, centerX, -(screenHeight - playerY), 17);
			paintPlayerActor(g);
		}
		scoreLabel.nextFrame();
		mainCanvas.drawSoftKey(g, "Menu", 1);
	}

	/**
	 * Scatters every dot over the screen with a random colour and sets waveSpeed from
	 * randomInt(200), the leftward drift in hundredths of a pixel per frame.
	 */
	public void randomizeWaves() {
		for (int layer = 0; layer < inkDots.length; layer++) {
			for (int i = 0; i < inkDots[layer].length; i++) {
				inkDots[layer][i][0] = BoxingCanvas.randomInt(screenWidth * 100);
				inkDots[layer][i][1] = BoxingCanvas.randomInt(screenHeight * 100);
				inkDots[layer][i][2] = BoxingCanvas.randomInt(16777215);
			}
		}
		waveSpeed = BoxingCanvas.randomInt(200);
	}

	/**
	 * State 49: the usual battle layers with the duel symbols on top; both fighters are updated
	 * from here.
	 */
	public void paintBattleFull(Graphics g) {
		paintBackground(g);
		paintEnemyEffect(g);
		paintOpponent(g);
		if (opponentFighters[opponentIndex].hitFlashTimer > 0) {
			drawStatusPanel(g, false);
		}
		paintAssist(g);
		paintPlayerActor(g);
		if (playerFighters[playerIndex].hitFlashTimer > 0) {
			drawStatusPanel(g, true);
		}
		opponentFighters[0].update();
		playerFighters[0].update();
		paintStatusBar(g);
		mainCanvas.drawSoftKey(g, "Menu", 1);
		paintSymbols(g);
	}

	/**
	 * Stands both fighters on one column: playerY = (lenP + lenO - offO) / 2 + 180 and the
	 * opponent stands lenP - offO above it. With lenP 100, lenO 90 and offO 10, playerY is 270 and
	 * opponentY 180.
	 */
	public void placeFighters() {
		playerY = (GameConfig.sfxLengths[playerFighters[playerIndex].fighterId]
				+ GameConfig.sfxLengths[opponentFighters[opponentIndex].fighterId]
				- GameConfig.sfxOffsets[opponentFighters[opponentIndex].fighterId]) / 2 + 180;
		opponentY = playerY - GameConfig.sfxLengths[playerFighters[playerIndex].fighterId]
				+ GameConfig.sfxOffsets[opponentFighters[opponentIndex].fighterId];
	}

	public void onKey(int keyCode) {
		switch (currentState) {
		case 41:
			onKeyControl(keyCode);
			break;
		case 46:
			onKeyBack(keyCode);
			break;
		case 47:
			noopKey(keyCode);
			break;
		case 48:
			// The prompt only accepts keys when the player is the attacker.
			if (playerFirst) {
				handleRhythmInput(keyCode);
			}
			break;
		case 49:
			handleKey(keyCode);
			break;
		case 50:
			onPowerKey(keyCode);
			break;
		case 51:
			onVictoryKey(keyCode);
			break;
		case 52:
			onKeyFinish(keyCode);
			break;
		case 57:
			onStoryKey(keyCode);
			break;
		case 58:
			onContinueKey(keyCode);
			break;
		case 60:
			noopKeyRelease(keyCode);
			break;
		default:
			break;
		}
	}

	public void paintBackground(Graphics g) {
		// Nothing is drawn after releaseBackground until loadStageImages runs again; types without
		// a layout use paintBgFlat.
		if (bgImages != null) {
			switch (backgroundType) {
			case 0:
				paintBgNight(g);
				break;
			case 1:
				paintBgCity(g);
				break;
			case 2:
				paintBgFlat(g);
				break;
			case 3:
				paintBgDusk(g);
				break;
			case 4:
				paintBgDay(g);
				break;
			default:
				paintBgFlat(g);
				break;
			}
		}
	}

	/** Applies the effect of the item the attacker last used to the target. */
	void applyHitEffect(boolean a) {
		Fighter target;
		Fighter attacker;
		Sprite targetSprite;
		if (a) {
			attacker = opponentFighters[opponentIndex];
			target = playerFighters[playerIndex];
			targetSprite = opponentSprites[opponentIndex];
		} else {
			attacker = playerFighters[playerIndex];
			target = opponentFighters[opponentIndex];
			targetSprite = playerSprites[playerIndex];
		}
		// Most items deal 30 life, or 10 to a guarding target, skipped when symbolDouble because
		// the duel already dealt 25. Items 0, 5 and 6 also lock the attacker for recoverTimes[0];
		// item 1 strips the target's own item; item 2 starts the ink blind (action 31); items 3
		// and 6 set the states that block onKeyControl; item 4 drains power; item 9 empties power
		// without damage.
		switch (attacker.lastItem) {
		case 0:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
				} else {
					target.score -= 30;
				}
			}
			attacker.moveLock = GameConfig.recoverTimes[0];
			target.requestState((byte) 6);
			break;
		case 1:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
				} else {
					target.score -= 30;
				}
			}
			target.itemSlot = -1;
			target.requestState((byte) 6);
			break;
		case 2:
			target.requestState((byte) 12);
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
					target.setActionFor((byte) 31, 1);
					break;
				}
				target.score -= 30;
				target.setActionFor((byte) 31, 3);
			}
			break;
		case 3:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
				} else {
					target.score -= 30;
				}
			}
			target.setAction((byte) 33);
			break;
		case 4:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
					target.power -= 10;
					target.requestState((byte) 0);
				} else {
					target.score -= 30;
					target.power -= 20;
					target.requestState((byte) 7);
				}
			}
			// The floor stops the drain from leaving power below 0.
			if (target.power < 0) {
				target.power = 0;
			}
			break;
		case 5:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
				} else {
					target.score -= 30;
				}
			}
			attacker.moveLock = GameConfig.recoverTimes[0];
			target.requestState((byte) 6);
			break;
		case 6:
			if (!symbolDouble) {
				if (target.currentState == 1) {
					target.score -= 10;
				} else {
					target.score -= 30;
				}
			}
			attacker.moveLock = GameConfig.recoverTimes[0];
			target.requestState((byte) 35);
			frameCounter = 1;
			break;
		case 8:
			if (BoxingCanvas.soundOn) {
				mainCanvas.soundPlayer.setChannel(8);
				mainCanvas.soundPlayer.play(1);
			}
			if (target.currentState == 1) {
				target.score -= 10;
			} else {
				target.score -= 30;
			}
			target.itemTargetSlot = 0;
			target.requestState((byte) 10);
			targetSprite.configure(true, true, 3, 3);
			setShake(true, true, 4);
			break;
		case 9:
			target.power = 0;
			target.requestState((byte) 11);
			break;
		default:
			break;
		}
	}

	/**
	 * State 48 on black; icons are only drawn when the player is the attacker.
	 */
	public void paintRhythm(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		paintOpponent(g);
		paintPlayerActor(g);
		paintStatusBar(g);
		mainCanvas.drawSoftKey(g, "Menu", 1);
		if (playerFirst) {
			drawCountdownMeter(g);
		}
	}

	/**
	 * Same pose drawing as paintVictoryPose without the soft key and overlay.
	 */
	void paintCpuSprite(Graphics g) {
		paintBackground(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		cpuSprites[playerIndex].update();
		cpuSprites[playerIndex].paint(g, centerX, 200);
		if (inkMode == 2) {
			paintSparks(g);
		}
	}

	public void releaseBackground() {
		if (bgImages != null) {
			for (int i = 0, l = bgImages.length; i < l; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		// skillBoard must still be live here. releaseAll() destroys it and sets it to null.
		skillBoard.releaseImageArray();
	}

	/** Advances the current state by one frame. */
	public void update() {
		switch (currentState) {
		case 41:
			tickBattle();
			break;
		case 48:
			tickAttackStep();
			break;
		case 49:
			tickSymbols();
			break;
		case 50:
			tickRecovery();
			break;
		case 53:
			loadStep();
			break;
		case 54:
			syncActors();
			break;
		case 55:
			tickRound();
			break;
		case 56:
			tickResult();
			break;
		case 59:
			tickReload();
			break;
		default:
			break;
		}
	}

	/**
	 * Frees everything and drops the owning canvas, so no other method may be called afterwards.
	 */
	public void releaseAll() {
		skillWidths = null;
		skillHeights = null;
		skillOffsets = null;
		snowPoints = null;
		waveOffsets = null;
		if (skillBoard != null) {
			skillBoard.releaseAll();
		}
		skillBoard = null;
		if (playerSprites != null) {
			for (int i = 0, l = playerSprites.length; i < l; i++) {
				if (playerSprites[i] != null) {
					playerSprites[i].release();
				}
				playerSprites[i] = null;
			}
		}
		playerSprites = null;
		if (opponentSprites != null) {
			for (int i = 0, l = opponentSprites.length; i < l; i++) {
				if (opponentSprites[i] != null) {
					opponentSprites[i].release();
				}
				opponentSprites[i] = null;
			}
		}
		opponentSprites = null;
		if (cpuSprites != null) {
			for (int i = 0, l = cpuSprites.length; i < l; i++) {
				if (cpuSprites[i] != null) {
					cpuSprites[i].release();
				}
				cpuSprites[i] = null;
			}
		}
		cpuSprites = null;
		if (ringLabel != null) {
			ringLabel.clearImage();
		}
		ringLabel = null;
		if (powerIcons != null) {
			powerIcons.clearImage();
		}
		powerIcons = null;
		if (hitFrame != null) {
			hitFrame.clearImage();
		}
		hitFrame = null;
		if (nameLabel != null) {
			nameLabel.clearImage();
		}
		nameLabel = null;
		if (scoreLabel != null) {
			scoreLabel.clearImage();
		}
		scoreLabel = null;
		if (labelFrame != null) {
			labelFrame.clearImage();
		}
		labelFrame = null;
		if (hudLabel != null) {
			hudLabel.clearImage();
		}
		hudLabel = null;
		if (comboMeter != null) {
			comboMeter.clearImage();
			comboMeter = null;
		}
		if (stageImages != null) {
			for (int i = 0, l = stageImages.length; i < l; i++) {
				stageImages[i] = null;
			}
			stageImages = null;
		}
		if (effectImages != null) {
			for (int i = 0, l = effectImages.length; i < l; i++) {
				effectImages[i] = null;
			}
			effectImages = null;
		}
		if (bgImages != null) {
			for (int i = 0, l = bgImages.length; i < l; i++) {
				bgImages[i] = null;
			}
			bgImages = null;
		}
		bonusImages = null;
		if (opponentFighters != null) {
			for (int i = 0, l = opponentFighters.length; i < l; i++) {
				if (opponentFighters[i] != null) {
					opponentFighters[i].release();
				}
				opponentFighters[i] = null;
			}
			opponentFighters = null;
		}
		if (playerFighters != null) {
			for (int i = 0, l = playerFighters.length; i < l; i++) {
				if (playerFighters[i] != null) {
					playerFighters[i].release();
				}
				playerFighters[i] = null;
			}
			playerFighters = null;
		}
		inkDots = null;
		mainCanvas = null;
		playerSprites = null;
		opponentSprites = null;
		cpuSprites = null;
		ringLabel = null;
		powerIcons = null;
		hitFrame = null;
		nameLabel = null;
		scoreLabel = null;
		labelFrame = null;
		hudLabel = null;
		comboMeter = null;
		bonusImages = null;
		bgImages = null;
		stageImages = null;
		effectImages = null;
		playerFighters = null;
		opponentFighters = null;
		starRows = null;
		starOffsets = null;
		starDirections = null;
		inkDots = null;
		rhythmPatterns = null;
		cooldowns = null;
		cooldownFlags = null;
		cooldownFaces = null;
	}

	private static final byte ONE_BYTE = 1;
	private static final byte THREE_BYTE = 3;
	private static final byte ZERO_OFFSET = 0;
	private static final byte NONE_ZERO = 0;
	private static final short ANCHOR_MODE = 33;
	private static final byte HALF_PAD = 16;
	private static final byte TWO_BYTE = 2;
	public static final byte SLOT_LIMIT = 15;
	private static final short THREE_SHORT = 3;
	private static final byte ROUND_DELAY = 20;
	private static final byte PULSE_TWO = 2;
	private static final byte FIVE_BYTE = 5;
	private static final byte ZERO_CODE = 0;
	private static final byte ONE_CODE = 1;
	private static final byte STEP_TWO = 2;
	private static final short SLOT_THREE = 3;
	private static final byte FOUR_CODE = 4;
	private static final short ELEVEN_SHORT = 11;
	private static final short FIVE_SHORT = 5;
	private static final short BAR_MAX_WIDTH = 77;
	private static final short SIX_SHORT = 6;
	private static final byte TWO_CODE = 2;
	private static final byte ZERO_CODE_ALT = 0;
	private static final byte THIRTY_BYTE = 30;
	private static final byte MODE_THREE = 3;
	private static final byte PERCENT_MAX = 100;
	public static final int TEN_INT = 10;
	private static final byte TWENTY_BYTE = 20;
	private static final byte roundScore = 1;
	private static final byte ONE_LONG = 1;
	private static final byte ZERO_NULL = 0;
	public static final int FIFTEEN_INT = 15;
	public static final byte ONE_PUBLIC = 1;
	private static final byte THREE_TRY = 3;
	private static final byte THREE_VOID = 3;
	private static final byte ACTION_FIVE = 5;
	private static final byte ONE_Z = 1;

	private byte opponentSymbol;
	private byte playerSymbol;
	private boolean isVersusCpu;
	private Image[] stageImages, effectImages;
	Image[] bonusImages;
	private Image[] bgImages;
	private Sprite cpuSprites[];
	private SpriteBank skillBoard;
	/**
	 * The ball's box: x from 49 to maxBallX (191 on this screen), y from 79 to 176.
	 */
	private int minX = 49;
	private int minY = 79;
	private int maxY = 176;

	private int screenWidth;
	private int screenHeight;

	/**
	 * currentState selects what update, paint and onKey do; nextState is the pending request
	 * applied by runState.
	 */
	byte currentState;
	byte nextState;
	private int centerX;
	private int centerY;
	byte resultTimer;
	private int shakeAmount;
	private int shakeFrames;
	private boolean shakeActive;
	private int lastKey;
	private int opponentX;
	/**
	 * Ticks of the round clock, 12 per displayed second and starting at 1188.
	 */
	private int timeLeft;
	private byte resultType;
	Fighter playerFighters[];
	Fighter opponentFighters[];
	private short ballFlightX;
	private short ballTarget;

	private int opponentY;
	private int playerY;

	private int maxBallX;

	private Sprite playerSprites[];
	private Sprite opponentSprites[];
	private ImageStrip hudLabel;
	private ImageStrip powerIcons;
	private ImageStrip ringLabel;
	private ImageStrip nameLabel;
	private ImageStrip labelFrame;
	private ImageStrip comboMeter;
	private ImageStrip scoreLabel;
	private ImageStrip hitFrame;
	private byte labelY = 3;
	private int labelX = 13;
	/**
	 * Shared frame count reused by almost every state for its own timing, so each state's entry
	 * resets it.
	 */
	int frameCounter;
	private byte roundCount = 1;
	private boolean roundOver;
	private boolean playerTurn;
	/**
	 * -1 hides the life-bar burst; 0 or more plays it.
	 */
	byte playerPower = -1;
	byte opponentPower = -1;
	/**
	 * 0 while power-attack icons scroll and 1 once the strike is under way, for whichever side
	 * attacks.
	 */
	byte cpuAttackState;
	byte attackSpeed;
	private byte opponentFlashTimer;
	private byte playerFlashTimer;

	private boolean playerFirst = true;
	private boolean facingRight = true;
	private boolean opponentBusy;
	private boolean opponentDefeated;
	private boolean knockedAside;
	private boolean stageClear;
	private boolean playerLocked;
	private boolean shakeX, shakeY;

	byte playerIndex;
	byte opponentIndex;
	boolean playerSkipped;
	boolean opponentSkipped;
	boolean resultPending;
	private short scoreTimer;

	/**
	 * 0 after a single exchange, 1 once the match is decided.
	 */
	private byte finishMode;
	private byte attackPhase;

	private byte backgroundType = 0;
	/**
	 * Each row is {x, y, type}; type 0 draws a small star and 1 a large one.
	 */
	private short[][] starRows = { { 20, 31, 0 }, { 23, 20, 1 }, { 52, 24, 1 }, { 101, 37, 1 }, { 130, 89, 0 },
			{ 161, 84, 1 }, { 18, 68, 1 }, { 148, 23, 0 }, { 76, 105, 1 } };
	private byte starOffsets[] = { 0, 0, 0, 0, 0, 0, 0, 0 };
	private boolean starDirections[] = { false, true, false, true, true, false, true, false };
	private byte presetIndex;
	private int hitTimer;
	boolean symbolDouble;
	private boolean playerWinsExchange;
	private int waveSpeed = 30;
	private int waveDrift = 100;
	private int inkMode;
	private byte symbolPhase;
	byte spinCounter;
	int slideX;
	private byte skillTimer;
	/**
	 * Remaining frames of the two side effects; flags choose the image and faces the side of
	 * centre.
	 */
	byte cooldowns[] = { 0, 0 };
	boolean cooldownFlags[] = { false, false };
	boolean cooldownFaces[] = { false, false };
	private boolean playerDown;
	private int defeatedIndex;
	private int slideIndex;
	byte slideSub;
	/**
	 * Per stage, pairs of key codes either of which scores a prompt icon; pickRhythmPattern
	 * refills them before each power attack.
	 */
	private byte rhythmPatterns[][] = { { 2, 12, 8, 18, 4, 14 }, { 2, 12, 8, 18, 4, 14, 6, 16, 8, 18 },
			{ 2, 12, 8, 18, 4, 14, 8, 18, 8, 18, 6, 16 } };
	byte slideFrame = 1;
	private int ballX, ballY;
	private int ballDx, ballDy;
	private int ballAngle;
	byte flashCounter;
	byte playerMissCount;
	public int nextScene;
	public short hudX = 10;
	public short hudY = 15;
	public short lineSpacing = 20;
	/**
	 * 240 minus a 10-pixel margin on each side gives a panel 220 pixels wide.
	 */
	public int hudWidth = 240 - hudX * 2;
	public short hudHeight = 267;
	public short hudPadding = 10;
}
