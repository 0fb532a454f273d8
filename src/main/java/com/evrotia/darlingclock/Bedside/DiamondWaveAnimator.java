package com.evrotia.darlingclock.Bedside;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * This class draws diamond grid like waves. The animation is based on
 * discretization of rotation: the rotated outline of every cell is cached per
 * whole degree.
 */
public class DiamondWaveAnimator extends SleepEffect {

	/**
	 * the size of cell is constant
	 */
	private final static int cellWidth = DrawUtils.dip2px(30);

	private final static int cellHeight = DrawUtils.dip2px(30);
	
	private Rect clipRect;

	/**
	 * the side of the big diamond
	 */
	private int diamondWidth = 0;

	/**
	 * the number of layers drawn per frame
	 */
	private int loopCount;

	/**
	 * rotation angle for all cells
	 */
	private float rotation = 0;

	/**
	 * decides how fast the grids are rotating, a longer period is slower.
	 */
	private int period = 500;

	/**
	 * the count of cells per row/column
	 */
	private int cellCount = 0;

	private long startTime = 0;

	/**
	 * coordinate of top left corner of the big diamond
	 */
	private int originX = 0;

	private int originY = 0;

	private Paint strokePaint;

	private Paint outlinePaint;

	private Paint fillPaint;

	// +++++++++++++++++++++++++++
	// Optimization helpers
	private Map<Integer, DiamondCell> cache;

	private volatile boolean drawn = false;
	
	// start drawing when 'drawn' is true;
	private boolean ready = false;
	
	// advances by 8 per frame and drives the rotation
	long elapsed = 0;

	public DiamondWaveAnimator(View dummyView, int style) {
		super(dummyView, 3, style);

		strokePaint = new Paint();
		outlinePaint = new Paint();
		fillPaint = new Paint();
		cache = new HashMap<Integer, DiamondCell>();
		fillPaint.setColor(0x66ffffff);
		strokePaint.setColor(0xffffffff);
		outlinePaint.setColor(0x99ffffff);
		setStyle(style);
	}

	@Override
	public void setStyle(int style) {
		super.setStyle(style);
		switch (getStyle()) {
		case 1:
			period = 1200;
			break;
		case 2:
			period = 800;
			break;
		case 3:
			period = 300;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onSizeChanged(int w, int h) {
		// Operator precedence makes the cell padding apply only when the view is taller than wide:
		// the ternary yields height, or width plus two cells.
		diamondWidth = getViewWidth() > getViewHeight() ? getViewHeight()
				: getViewWidth() + cellWidth * 2;
		originX = getViewWidth() / 2 - diamondWidth / 2;
		originY = getViewHeight() / 2 - diamondWidth / 2;
		// Cells per side of the big diamond, rounded. For example a 300px side with 30px cells
		// gives 10.
		cellCount = Math.round(diamondWidth * 1f / cellWidth);
		startTime = System.currentTimeMillis();
		// The clip spans x from originX across diamondWidth, and trims one cell off the
		// top and bottom of the diamond.
		clipRect = new Rect(originX, originY+cellWidth*1, originX+diamondWidth, originY+diamondWidth-cellWidth*1);
		// Each layer draws a row or column and its mirror, so half the cell count covers the grid.
		// For example 10 cells give 5 layers.
		loopCount = Math.round(cellCount * 1f / 2);
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		if(canvas != null) {
			canvas.drawColor(0xff000000);
			canvas.save();
			//clip canvas, speed hack
			canvas.clipRect(clipRect);
			// The first frame after a full caching pass switches drawing on. Until then the cells
			// are only computed.
			if (drawn) {
				ready = true;
			}
	
			// draw cells, layer by layer
			for (int index = 0; index < loopCount; index++) {
				// Set before the cells are fetched. Any cache miss inside drawDiamonds clears it
				// again, so it stays true only after a pass with no new paths.
				drawn = true;
				float tunedRotation = 0;
				// The phase offset rises with the layer index up to a quarter of the grid, then
				// falls again, so the waves run from the edges toward the centre. Integer division
				// applies before the float add.
				if (index > cellCount / 4) {
					tunedRotation = rotation + (cellCount / 2 - index) * 360 * 2
							/ cellCount;
				} else {
					tunedRotation = rotation + index * 360 * 2 / cellCount;
				}
				// using specific order to get the effect
				// consecutive selection comprised of four symmetrically located rows/columns
				drawDiamonds(canvas, cellCount, index, true, tunedRotation);
				drawDiamonds(canvas, cellCount, cellCount - index, true,
						tunedRotation);
				drawDiamonds(canvas, cellCount, index, false, tunedRotation);
				drawDiamonds(canvas, cellCount, cellCount - index, false,
						tunedRotation);
			}
			// Time is advanced by a fixed step per frame, not by the clock, so speed depends on
			// frame rate. With period 500 a full turn takes about 63 frames.
			elapsed += 8;
			// elapsed % period / period is the phase in [0, 1), and it maps to 0 to 360 degrees.
			rotation = interpolate(elapsed * 1.0f % period / period) * 360;
			canvas.restore();
			invalidateIfAnimating();
		}
	}

	/**
	 * create a new thread to fill the cache prior to calling onDraw()
	 */
	public void startAnimation() {
		// This runs the same layer loop as onDraw with a null canvas, only to fill the per-degree
		// path caches. It stops after a pass with no cache miss.
		if (!drawn) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The HashMap caches are filled under the same lock as onDraw; rotation and
					// elapsed here are local to this thread.
					float rotation = 0;
					long elapsed = 0;
					while (!drawn) {
						synchronized (DiamondWaveAnimator.this) {
						for (int index = 0; index < loopCount; index++) {
							drawn = true;
							float tunedRotation = 0;
							if (index > cellCount / 4) {
								tunedRotation = rotation
										+ (cellCount / 2 - index) * 360 * 2
										/ cellCount;
							} else {
								tunedRotation = rotation + index * 360 * 2
										/ cellCount;
							}
							drawDiamonds(null, cellCount, index, true,
									tunedRotation);
							drawDiamonds(null, cellCount, cellCount - index,
									true, tunedRotation);
							drawDiamonds(null, cellCount, index, false,
									tunedRotation);
							drawDiamonds(null, cellCount, cellCount - index,
									false, tunedRotation);
						}
						elapsed += 8;
						float t = elapsed * 1.0f % period / period;
						rotation = interpolate(t) * 360;
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 
	 * @param p
	 *            : projection length
	 * @param start
	 *            : original position
	 * @param angle
	 *            : rotation angle
	 * @return new delta positive or negative p*cos(angle)
	 */
	private double projectX(float p, float start, float angle) {
		double result = 0;
		// transform from degree to radian
		double rad = (double) angle * Math.PI / 180;
		// Angles outside 0 to 360 give the start value unchanged, since result stays 0 only when
		// no branch matches. Callers wrap the angle first.
		if (angle >= 0 && angle <= 90) {
			result = start + Math.abs(Math.cos(rad) * p);
		} else if (angle > 90 && angle <= 180) {
			result = start - Math.abs(Math.cos(rad) * p);
		} else if (angle > 180 && angle <= 270) {
			result = start - Math.abs(Math.cos(rad) * p);
		} else if (angle > 270 && angle <= 360) {
			result = start + Math.abs(Math.cos(rad) * p);
		}

		return result;
	}

	/**
	 * 
	 * @param p
	 *            : projection length
	 * @param start
	 *            : original position
	 * @param angle
	 *            : rotation angle
	 * @return new delta positive or negative p*sin(angle)
	 */
	private double projectY(float p, float start, float angle) {
		double result = 0;
		double rad = (double) angle * Math.PI / 180;
		// Screen y grows downward, so the upper half turn moves the point up.
		if (angle >= 0 && angle <= 180) {
			result = start - Math.abs(Math.sin(rad) * p);
		} else {
			result = start + Math.abs(Math.sin(rad) * p);
		}
		return result;
	}

	/**
	 * draw diamonds at specified location
	 * 
	 * @param canvas
	 * @param total
	 *            :total count of cells per row or column
	 * @param index
	 *            :index
	 * @param view
	 *            :by row(true) or column(false)
	 * @param rotation
	 */
	private void drawDiamonds(Canvas canvas, int total, int index,
			boolean view, float rotation) {
		int countI = 0, countJ = 0;
		int startI, endI;
		int startJ, endJ;
		int incI, incJ;
		if (view) {
			// For mirrored indices past the middle, the span starts from the far edge, and index
			// is shifted by 2 so the row lands inside the grid.
			if (index > total / 2) {
				startJ = total - index;
				index = index - 2;
			} else {
				startJ = index + 1;
			}
			// the outer loop runs once, on 'index'
			startI = index;
			endI = index;
			// The step is larger than the range, so the outer loop runs exactly once.
			incI = index + 1;
			endJ = total - startJ - 2;
			incJ = 1;
		} else {
			if (index > total / 2) {
				startI = total - index;
				index = index - 2;
			} else {
				startI = index;
			}
			endI = total - startI - 3;
			incI = 1;
			// the inner loop runs once, on 'index'
			startJ = index;
			endJ = index;
			incJ = index + 1;
		}

		for (countI = startI; countI<=endI; countI = countI + incI) {
			for (countJ = startJ; countJ<=endJ; countJ = countJ + incJ) {
				DiamondCell cell = getCell(countI, countJ);
				// The base fill goes only on cells whose i plus j is even, which gives a
				// checkerboard.
				if ((countI + countJ) % 2 == 0) {
					Path path = cell.getBasePath();
					// do not draw, real rotation has not been reached
					if (ready && canvas != null) {
						canvas.drawPath(path, fillPaint);
					}
				}
				// wrap the rotation into one turn
				rotation = rotation > 360 ? rotation % 360 : rotation;
				Path path = cell.getAnimatedPath(rotation);
				// do not draw, real rotation has not been reached
				if (ready && canvas != null) {
					canvas.drawPath(path, outlinePaint);
				}
			}
		}
	}

	private float interpolate(float t) {
		return t;
	}

	private DiamondCell getCell(int i, int j) {
		// The key i * 10000 + j is unique only while j stays below 10000 and is not negative.
		DiamondCell cell = cache.get(i * 10000 + j);
		if (cell == null) {
			cell = new DiamondCell();
			cell.setPosition(i, j);
			cache.put(i * 10000 + j, cell);
		}
		return cell;
	}

	/**
	 * helper class, holding related info of cell at specified location
	 * 
	 */
	class DiamondCell {

		private int left;

		private int top;

		private int right;

		private int bottom;

		private int centerX;

		private int centerY;

		private Path basePath;

		private Map<Integer, Float> leftXCache = new HashMap<Integer, Float>();

		private Map<Integer, Float> topYCache = new HashMap<Integer, Float>();

		private Map<Integer, Float> rightXCache = new HashMap<Integer, Float>();

		private Map<Integer, Float> bottomYCache = new HashMap<Integer, Float>();

		private Map<Integer, Path> animatedPaths = new HashMap<Integer, Path>();

		private Map<Integer, Path> pathsM = new HashMap<Integer, Path>();
		private Map<Integer, Path> pathsN = new HashMap<Integer, Path>();
		private Map<Integer, Path> pathsO = new HashMap<Integer, Path>();

		public void setPosition(int i, int j) {

			// The half-cell-times-sin(45°) offset moves each cell away from the diamond origin.
			left = (int) (originX + i * cellWidth + cellHeight / 2
					* Math.sin(Math.PI / 4));
			top = (int) (originY + j * cellHeight + cellHeight / 2
					* Math.sin(Math.PI / 4));
			bottom = top + cellHeight;
			right = left + cellWidth;

			centerX = (right + left) / 2;
			centerY = (top + bottom) / 2;
			basePath = new Path();

			// creating one diamond cell
			basePath.moveTo(centerX - cellWidth / 2, centerY);
			basePath.lineTo(centerX, centerY - cellHeight / 2);
			basePath.lineTo(centerX + cellWidth / 2, centerY);
			basePath.lineTo(centerX, centerY + cellHeight / 2);
			basePath.close();
		}

		// the below four functions give the rotated points, cached per whole degree
		public float getLeftX(float rotation) {
			// The cache key truncates to a whole degree, so for example 12.9 and 12.1 share an
			// entry.
			Float leftX = leftXCache.get((int) rotation);
			if (leftX == null) {
				leftX = (float) projectX(cellWidth / 2 - DrawUtils.dip2px(5), centerX,
						rotation);
				leftXCache.put((int) rotation, leftX);
				// a new value was computed, another caching pass is needed
				drawn = false;
			}
			return leftX;
		}

		public float getTopY(float rotation) {
			Float topY = topYCache.get((int) rotation);
			if (topY == null) {
				topY = (float) projectY(cellWidth / 2 - DrawUtils.dip2px(5), centerY,
						rotation);
				topYCache.put((int) rotation, topY);
			}
			return topY;
		}

		public float getRightX(float rotation) {
			Float rightX = rightXCache.get((int) rotation);
			if (rightX == null) {
				rightX = (float) projectX(cellWidth / 2 - DrawUtils.dip2px(5), centerX + cellWidth / 2,
						rotation);
				rightXCache.put((int) rotation, rightX);
			}
			return rightX;
		}

		public float getBottomY(float rotation) {
			Float bottomY = bottomYCache.get((int) rotation);
			if (bottomY == null) {
				bottomY = (float) projectY(cellWidth / 2 - DrawUtils.dip2px(5), centerY + cellHeight
						/ 2, rotation);
				bottomYCache.put((int) rotation, bottomY);
			}
			return bottomY;
		}

		public Path getBasePath() {
			return basePath;
		}

		// builds and caches the outline of the cell for the given rotation
		public Path getAnimatedPath(float rotation) {
			// Once built, a path is reused for every rotation in the same whole degree.
			Path animatedPath = animatedPaths.get((int) rotation);
			if (animatedPath == null) {
				animatedPath = new Path();
				float tranX = getLeftX(rotation);
				float tranY = getTopY(rotation);
				// big diamond
				animatedPath.moveTo(tranX, tranY);
				animatedPath.lineTo(centerX, centerY - cellHeight / 2);
				animatedPath.lineTo(centerX - cellWidth / 2, centerY);
				animatedPath.lineTo(tranX, tranY);
				animatedPath.lineTo(centerX + cellWidth / 2, centerY);
				animatedPath.lineTo(centerX, centerY + cellHeight / 2);
				// small diamond
				tranX = getRightX(rotation);
				tranY = getBottomY(rotation);
				animatedPath.moveTo(tranX, tranY);
				animatedPath.lineTo(centerX + cellWidth / 2, centerY);
				animatedPath.lineTo(centerX, centerY + cellHeight / 2);
				animatedPath.moveTo(tranX, tranY);
				animatedPath.lineTo(centerX + cellHeight / 2, centerY
						+ cellHeight);
				animatedPath.lineTo(centerX + cellWidth, centerY + cellHeight
						/ 2);
				animatedPaths.put((int) rotation, animatedPath);
				// A new path means this pass was not fully cached, so the warm-up loop goes round
				// again.
				drawn = false;
			}
			return animatedPath;
		}
	}
}
