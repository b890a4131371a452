/*
 * Draws one of eight animated decorative backgrounds, picked by the style preference and tinted by
 * the theme preference, and keeps redrawing itself by posting a new frame at the end of every
 * onDraw. reloadConfig reads theme, light mode and style. initScene then builds the size-dependent
 * state that some styles need, and onDraw dispatches to the matching draw method and advances the
 * shared phase counter that drives all motion. The draw methods share three Paint objects and one
 * Path, setting shader, color and stroke width right before each use. Call refreshTheme after the
 * preferences change.
 */
package com.bratetra.scheduler.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.bratetra.scheduler.data.AppPrefs
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * JvmOverloads generates both the (Context) and (Context, AttributeSet) constructors, so the view
 * can be created in code or inflated from XML.
 */
class NeuralBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Fill paint for dots and shapes; each caller sets its color or shader just before drawing.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared stroke paint; styles use different widths, so each draw method sets strokeWidth
     * before its first stroke.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    /**
     * Carries a RadialGradient for glows; callers set the shader right before drawCircle and set
     * it back to null afterwards.
     */
    private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * One path reused for every shape, so each shape begins with reset or a fresh moveTo.
     */
    private val path = Path()

    // ===== Neural =====
    private data class Node(var x: Float, var y: Float, var vx: Float, var vy: Float, var r: Float, var pulse: Float)
    /**
     * Nodes are mutated in place by drawNeural, which moves each one and advances its pulse on
     * every frame.
     */
    private val nodes = mutableListOf<Node>()

    // ===== Poly (mesh) =====
    private val polyBaseX = mutableListOf<Float>()
    /**
     * The poly lists are parallel and row-major, indexed row·(polyCols+1)+col, and hold
     * (polyRows+1)·(polyCols+1) vertices.
     */
    private val polyBaseY = mutableListOf<Float>()
    /**
     * Per-vertex phase offset in [0, 6.28), used for both wobble and fill shimmer.
     */
    private val polySeed = mutableListOf<Float>()
    private var polyCols = 0
    /**
     * Number of triangle-pair rows; initPoly derives it from the aspect ratio.
     */
    private var polyRows = 0

    // ===== Molecular =====
    private val hexCenters = mutableListOf<Pair<Float, Float>>()
    private var hexSize = 0f
    /**
     * Spacing between centers within one row; initMolecular sets it to 3·hexSize.
     */
    private var hexPeriodX = 0f
    /**
     * Vertical drift period; the lattice repeats every hexHeight.
     */
    private var hexPeriodY = 0f

    // ===== DNA =====
    private val dnaSparkleX = mutableListOf<Float>()
    private val dnaSparkleY = mutableListOf<Float>()
    /**
     * Twinkle offsets for the 26 DNA sparkles, parallel to the X and Y lists.
     */
    private val dnaSparkleSeed = mutableListOf<Float>()

    // ===== Space =====
    private data class Star(val x: Float, val y: Float, val r: Float, val seed: Float, val layer: Int, val gold: Boolean)
    /**
     * Stars keep a fixed base position; drawSpace shifts x by phase and wraps it at the view
     * width.
     */
    private val stars = mutableListOf<Star>()

    /**
     * Animation time. It grows by 0.016 on every drawn frame and is never reset, and each style
     * computes its motion from it.
     */
    private var phase = 0f
    /**
     * Defaults used until reloadConfig runs; these strings are the keys for the when tables below.
     */
    private var theme = "svitanie"
    private var lightMode = true
    /**
     * Any value that is not listed in onDraw falls back to the neural style.
     */
    private var style = "neural"

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reads the preferences before the first frame so the first draw already uses the right
        // style.
        reloadConfig()
        // Starts the frame loop; onDraw keeps it going by posting the next frame itself.
        postInvalidateOnAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Random and seeded layouts depend on the bounds, so a resize rebuilds them for the new
        // width and height.
        initScene(w, h)
    }

    /**
     * Public entry point after a theme or style change. The rebuild runs only once the view has a
     * size, because the init methods lay out their state in pixels.
     */
    fun refreshTheme() {
        reloadConfig()
        if (width > 0 && height > 0) initScene(width, height)
        invalidate()
    }

    private fun reloadConfig() {
        // The normalized theme name is the key for themed, drawFlow and orbColors; lightMode
        // chooses between the two alpha sets used throughout.
        theme = ThemeManager.normalize(AppPrefs.appTheme(context))
        lightMode = ThemeManager.palette(theme).isLight
        style = AppPrefs.appBackgroundStyle(context)
    }

    /**
     * Neural, molecular, dna, space and poly keep per-size state here, so a new size rebuilds
     * them. Flow, orbs and particles work everything out from phase on every frame. Poly also
     * builds its mesh on its first draw when the mesh is empty. Unknown styles fall back to
     * neural, the same way onDraw does.
     */
    private fun initScene(w: Int, h: Int) {
        when (style) {
            "neural" -> initNeural(w, h)
            "molecular" -> initMolecular(w, h)
            "dna" -> initDna(w, h)
            "space" -> initSpace(w, h)
            "poly" -> initPoly(w, h)
            "flow", "orbs", "particles" -> Unit
            else -> initNeural(w, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Returning here also skips the postInvalidateOnAnimation below, so the loop pauses until
        // a layout or refreshTheme invalidates the view again.
        if (width == 0 || height == 0) return

        when (style) {
            "neural" -> drawNeural(canvas)
            "poly" -> drawPoly(canvas)
            "molecular" -> drawMolecular(canvas)
            "dna" -> drawDna(canvas)
            "space" -> drawSpace(canvas)
            "flow" -> drawFlow(canvas)
            "orbs" -> drawOrbs(canvas)
            "particles" -> drawParticles(canvas)
            else -> drawNeural(canvas)
        }

        // At 60 frames per second this adds about 0.96 per second. Motion speeds therefore depend
        // on the frame rate, not on clock time.
        phase += 0.016f
        // Schedules the next frame on the next display frame, so the view animates for as long as
        // it keeps being drawn.
        postInvalidateOnAnimation()
    }

    // ===== Theme helpers =====

    private fun themed(dark: String, light: String, premium: String): Int {
        // Three themes blend the light argument halfway toward an accent, obsidian returns the
        // premium color unchanged, and the other listed themes blend the dark argument 62% toward
        // their accent. For example, rose with dark #00A0FF gives rgb(140, 96, 168). Unknown
        // themes blend 45% toward a green. Every result is opaque, and callers set the alpha with
        // withAlpha.
        return when (theme) {
            "svitanie" -> blend(Color.parseColor(light), Color.parseColor("#4E8B68"), 0.50f)
            "zem" -> blend(Color.parseColor(light), Color.parseColor("#C45A28"), 0.50f)
            "more" -> blend(Color.parseColor(light), Color.parseColor("#2E7EA8"), 0.50f)
            "rose" -> blend(Color.parseColor(dark), Color.parseColor("#E33A73"), 0.62f)
            "sapphire_platinum" -> blend(Color.parseColor(dark), Color.parseColor("#3868D8"), 0.62f)
            "obsidian" -> Color.parseColor(premium)
            "velvet_wine" -> blend(Color.parseColor(dark), Color.parseColor("#BE0040"), 0.62f)
            "emerald_dusk" -> blend(Color.parseColor(dark), Color.parseColor("#10A880"), 0.62f)
            "liquid_gold" -> blend(Color.parseColor(dark), Color.parseColor("#F0B73E"), 0.62f)
            "dusk_rose" -> blend(Color.parseColor(dark), Color.parseColor("#C85080"), 0.62f)
            "amethyst_gold" -> blend(Color.parseColor(dark), Color.parseColor("#8040C8"), 0.62f)
            else -> blend(Color.parseColor(dark), Color.parseColor("#5A9E78"), 0.45f)
        }
    }

    /**
     * Keeps the RGB bits and replaces the alpha byte, clamped to 0..255. For example,
     * withAlpha(0xFF4F75FF, 52) gives 0x344F75FF, a value of 300 gives alpha 255, and a negative
     * value gives 0.
     */
    private fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or (alpha.coerceIn(0, 255) shl 24)

    /**
     * Converts dp to pixels; at density 2.75, dp(1.6f) is 4.4 px.
     */
    private fun dp(v: Float): Float = v * resources.displayMetrics.density

    // ===== Flow Waves (хвилі) =====

    private fun drawFlow(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        // Each theme lists exactly three (start, end) color pairs, and the pair count sets how
        // many bands are drawn.
        val colors = when (theme) {
            "polnoc" -> listOf("#123B2E" to "#5A9E78", "#16324F" to "#5B8AC7", "#1E4A38" to "#7BB897")
            "zem" -> listOf("#A4481E" to "#D4885A", "#C45A28" to "#E8B088", "#D4902A" to "#EFD3A0")
            "more" -> listOf("#2E7EA8" to "#7FB8D8", "#0D1E2E" to "#2E7EA8", "#D4885A" to "#EFC2A0")
            "rose" -> listOf("#5A102D" to "#E53A76", "#8E2D53" to "#FF7196", "#451926" to "#D45A72")
            "sapphire_platinum" -> listOf("#142B66" to "#3868D8", "#24469C" to "#7799E8", "#596475" to "#B8C4D8")
            "obsidian" -> listOf("#B45309" to "#FBBF24", "#FBBF24" to "#FDE68A", "#92400E" to "#F59E0B")
            "velvet_wine" -> listOf("#56001D" to "#BE0040", "#780029" to "#D64070", "#6E4E46" to "#C0A090")
            "emerald_dusk" -> listOf("#064A3A" to "#10A880", "#087359" to "#4BC8A7", "#6E5636" to "#D4AF7A")
            "liquid_gold" -> listOf("#543300" to "#F0B73E", "#7A4900" to "#FFD66B", "#8C702E" to "#FFE29A")
            "dusk_rose" -> listOf("#572238" to "#C85080", "#8D345B" to "#E17EA5", "#7A624D" to "#E8C8A8")
            "amethyst_gold" -> listOf("#341450" to "#8040C8", "#542087" to "#A970E2", "#6E5636" to "#D4AF7A")
            else -> listOf("#3D7052" to "#6EA98A", "#4E8B68" to "#A7D3B9", "#C4853A" to "#E4C79A")
        }

        // Forty segments give 41 sample points along each edge of a band.
        val n = 40 // кількість сегментів кривої

        colors.forEachIndexed { idx, pair ->
            val topC = Color.parseColor(pair.first)
            val botC = Color.parseColor(pair.second)

            // Band tops sit at 26%, 46% and 66% of the height. The bands get thinner (11%, 9.5%,
            // 8% of height) and faster (speed 0.16, 0.21, 0.26) as idx grows, and ph shifts each
            // band's wave by 2.1 rad.
            val baseY0 = h * (0.26f + idx * 0.20f)
            val amp0 = h * 0.055f
            val thick = h * (0.11f - idx * 0.015f)
            val freq = 2.2f
            val speed = 0.16f + idx * 0.05f
            val ph = idx * 2.1f

            path.reset()
            // The upper edge runs left to right. It adds a wave of about 1.1 cycles across the
            // width to a half-frequency wave that moves the opposite way, because phase has a
            // negative sign in the second term.
            for (i in 0..n) {
                val t = i / n.toFloat()
                val x = t * w
                val y = baseY0 +
                        amp0 * sin((t * freq * PI + phase * speed + ph).toFloat()) +
                        amp0 * 0.4f * sin((t * (freq * 0.5f) * PI - phase * speed * 0.6f + ph).toFloat())
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }

            // The lower edge is traced right to left, so together with the upper edge it forms one
            // non-crossing closed ring. Its smaller amplitudes and extra offsets of 0.9 and 0.5
            // rad make the band's thickness vary along x.
            for (i in n downTo 0) {
                val t = i / n.toFloat()
                val x = t * w
                val y = baseY0 + thick + amp0 * 0.85f *
                        sin((t * freq * PI + phase * speed + ph + 0.90f).toFloat()) +
                        amp0 * 0.35f *
                        sin((t * (freq * 0.5f) * PI - phase * speed * 0.6f + ph + 0.5f).toFloat())
                path.lineTo(x, y)
            }
            path.close()

            // The diagonal gradient runs from the band's top-left to its lower right; fill alpha
            // is 34→52 in light mode and 52→76 in dark mode.
            paint.shader = LinearGradient(
                0f, baseY0, w, baseY0 + thick,
                withAlpha(topC, if (lightMode) 34 else 52),
                withAlpha(botC, if (lightMode) 52 else 76),
                Shader.TileMode.CLAMP
            )
            canvas.drawPath(path, paint)
            paint.shader = null

            // лінія гребня
            path.reset()
            // The crest is recomputed as an open polyline so it can be stroked on its own, without
            // the closing lower edge.
            for (i in 0..n) {
                val t = i / n.toFloat()
                val x = t * w
                val y = baseY0 +
                        amp0 * sin((t * freq * PI + phase * speed + ph).toFloat()) +
                        amp0 * 0.4f * sin((t * (freq * 0.5f) * PI - phase * speed * 0.6f + ph).toFloat())
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            // The crest stroke swaps the pair, starting with the end color at the left, and is
            // stronger than the fill.
            strokePaint.shader = LinearGradient(
                0f, 0f, w, 0f,
                withAlpha(botC, if (lightMode) 80 else 110),
                withAlpha(topC, if (lightMode) 60 else 84),
                Shader.TileMode.CLAMP
            )
            strokePaint.strokeWidth = dp(1.6f)
            canvas.drawPath(path, strokePaint)
            strokePaint.shader = null
        }
    }

    // ===== Neural Network =====

    private fun initNeural(w: Int, h: Int) {
        // Places 48 nodes with the unseeded Random, so every rebuild gives a new layout. Velocity
        // components fall in [-0.175, 0.175) px per frame, and radii fall in [1, 3) px with no dp
        // scaling.
        nodes.clear()
        repeat(48) {
            nodes.add(
                Node(
                    x = w * Random.nextFloat(),
                    y = h * Random.nextFloat(),
                    vx = ((Random.nextFloat() - 0.5f) * 0.35f),
                    vy = ((Random.nextFloat() - 0.5f) * 0.35f),
                    r = 1f + Random.nextFloat() * 2f,
                    pulse = Random.nextFloat() * 6.28f
                )
            )
        }
    }

    /**
     * Checks all 48·47/2 = 1128 node pairs on each frame and links the pairs that are close
     * enough.
     */
    private fun drawNeural(canvas: Canvas) {
        // Builds the nodes lazily when drawing starts with no scene, such as before the first
        // resize.
        if (nodes.isEmpty()) initNeural(width, height)

        val lineColor = themed("#00A0FF", "#4F75FF", "#B8860B")
        val nodeColor = themed("#00CFFF", "#2B5DFF", "#FBBF24")
        // The link range is a third of the width; on a 1080 px wide view that is 360 px.
        val link = width * (1f / 3f)

        strokePaint.strokeWidth = dp(0.7f)

        // підключення між вузлами
        for (i in 0 until nodes.size) {
            val a = nodes[i]
            for (j in i + 1 until nodes.size) {
                val b = nodes[j]
                val d = hypot(a.x - b.x, a.y - b.y)
                if (d <= link) {
                    val alpha = ((1f - d / link) * if (lightMode) 0.34f else 0.52f)
                    // Alpha fades linearly with distance. In dark mode with d = 180 and link =
                    // 360, (1 − 0.5)·0.52 = 0.26 gives 66. The clamp at 20 keeps even the longest
                    // links faintly visible.
                    strokePaint.color = withAlpha(lineColor, (alpha * 255).toInt().coerceIn(20, 135))
                    canvas.drawLine(a.x, a.y, b.x, b.y, strokePaint)
                }
            }
        }

        // сам мозок/мережа
        for (n in nodes) {
            // Each node keeps its own pulse clock, which is not tied to phase.
            n.pulse += 0.005f
            // 0.6 ± 0.4 already stays within [0.2, 1]; the coerce only guards that range.
            val p = (0.6f + sin(n.pulse) * 0.4f).coerceIn(0.2f, 1f)
            // The floors of 34 for the glow and 120 for the dot keep every node visible at the low
            // point of its pulse.
            val glowA = (p * (if (lightMode) 0.72f else 1.0f) * 255).toInt().coerceIn(34, 255)
            val dotA = (p * (if (lightMode) 0.84f else 1.0f) * 255).toInt().coerceIn(120, 255)

            val glowR = n.r * 5f
            glowPaint.shader = RadialGradient(
                n.x, n.y, glowR,
                intArrayOf(withAlpha(nodeColor, glowA), withAlpha(nodeColor, 0)),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(n.x, n.y, glowR, glowPaint)
            glowPaint.shader = null

            paint.color = withAlpha(nodeColor, dotA)
            canvas.drawCircle(n.x, n.y, n.r, paint)

            // Moving after drawing means the new position shows on the next frame.
            n.x += n.vx
            n.y += n.vy
            // Flips velocity when a node reaches or passes an edge. The position is not clamped,
            // so the node can end up just outside the edge before it travels back.
            if (n.x <= 0f || n.x >= width) n.vx *= -1f
            if (n.y <= 0f || n.y >= height) n.vy *= -1f
        }
    }

    // ===== Poly mesh =====

    private fun initPoly(w: Int, h: Int) {
        polyBaseX.clear(); polyBaseY.clear(); polySeed.clear()
        polyCols = 6
        // The rows follow the aspect ratio, clamped to 6..14. For 1080×2340, 2340·6/1080 = 13
        // rows, which gives 14 × 7 = 98 vertices; coerceAtLeast(1) prevents division by zero.
        polyRows = (h * polyCols / w.coerceAtLeast(1)).coerceIn(6, 14)
        // A fixed seed gives the same jitter on every rebuild at the same size.
        val rnd = Random(42)
        for (y in 0..polyRows) for (x in 0..polyCols) {
            // Jitter is ±3% of width in x and ±1.5% of height in y. Vertices are appended row by
            // row, which matches the r·cols+c indexing in drawPoly.
            polyBaseX.add((w * x).toFloat() / polyCols + (rnd.nextFloat() - 0.5f) * w * 0.06f)
            polyBaseY.add((h * y).toFloat() / polyRows + (rnd.nextFloat() - 0.5f) * h * 0.03f)
            polySeed.add(rnd.nextFloat() * 6.28f)
        }
    }

    private fun drawPoly(canvas: Canvas) {
        if (polyBaseX.isEmpty()) initPoly(width, height)

        val strokeColor = themed("#FBBF24", "#D97706", "#FDE68A")
        val fillColor = themed("#F59E0B", "#F59E0B", "#FBBF24")
        // cols counts vertices per row, which is one more than the cell count.
        val cols = polyCols + 1
        val amp = dp(7f)

        strokePaint.strokeWidth = dp(0.8f)

        // Each vertex wobbles around its base point at different x and y speeds (0.5 and 0.4). A
        // shared vertex uses the same index in every triangle, so neighbouring triangles stay
        // joined.
        fun px(i: Int): Float = polyBaseX[i] + amp * sin(phase * 0.5f + polySeed[i])
        fun py(i: Int): Float = polyBaseY[i] + amp * cos(phase * 0.4f + polySeed[i] * 1.3f)

        for (r in 0 until polyRows) {
            for (c in 0 until polyCols) {
                // The four corners of the cell are i0 top-left, i1 top-right, i2 bottom-left and
                // i3 bottom-right.
                val i0 = r * cols + c
                val i1 = i0 + 1
                val i2 = i0 + cols
                val i3 = i2 + 1

                // The split diagonal alternates in a checkerboard: even cells split along i0–i3
                // and odd cells along i1–i2.
                val tris = if ((r + c) % 2 == 0) {
                    listOf(intArrayOf(i0, i1, i3), intArrayOf(i0, i3, i2))
                } else {
                    listOf(intArrayOf(i0, i1, i2), intArrayOf(i1, i3, i2))
                }

                for ((k, t) in tris.withIndex()) {
                    path.reset()
                    path.moveTo(px(t[0]), py(t[0]))
                    path.lineTo(px(t[1]), py(t[1]))
                    path.lineTo(px(t[2]), py(t[2]))
                    path.close()

                    // The shimmer comes from the first vertex's seed plus k, so the two triangles
                    // of a cell pulse out of step. Fill alpha ranges over 0..20 in light mode and
                    // 0..30 in dark mode.
                    val wave = ((sin(phase * 0.7f + polySeed[t[0]] + k) + 1f) * 0.5f)
                    val fillAlpha = (wave * (if (lightMode) 20f else 30f)).toInt()
                    paint.color = withAlpha(fillColor, fillAlpha)
                    canvas.drawPath(path, paint)

                    // Stroke alpha is constant. Edges shared by two triangles are stroked twice
                    // and so look slightly stronger.
                    strokePaint.color = withAlpha(strokeColor, if (lightMode) 44 else 58)
                    canvas.drawPath(path, strokePaint)
                }
            }
        }
    }

    // ===== Molecular hex grid =====

    private fun initMolecular(w: Int, h: Int) {
        hexCenters.clear()
        // The hexagons have flat tops, with vertices at multiples of 60°. Width is 2·size and
        // height is √3·size. For w = 1080: size ≈ 168.8 and hexHeight ≈ 292.3.
        hexSize = w / 6.4f
        val hexHeight = hexSize * sqrt(3f)
        hexPeriodX = hexSize * 3f
        hexPeriodY = hexHeight

        var row = 0
        var y = -hexHeight * 1.5f
        // The grid extends 1.5·hexHeight beyond the top and bottom and one period beyond the sides.
        // A drift of up to one period therefore never uncovers a gap.
        while (y < h + hexHeight * 1.5f) {
            val off = if (row % 2 == 0) 0f else hexSize * 1.5f
            // With w = 1080 (size 168.75, period 506.25), even rows start at x = −675 and hold 5
            // centers. For h = 2340 there are 23 rows, which gives 115 centers in all.
            var x = -hexPeriodX - hexSize + off
            while (x < hexPeriodX + w + hexSize) {
                hexCenters.add(x to y)
                x += hexPeriodX
            }
            // Rows step by half a hexagon height and alternate by 1.5·size. The pattern repeats
            // every two rows, which is why the vertical period is hexHeight.
            y += hexHeight / 2f
            row++
        }
    }

    private fun drawMolecular(canvas: Canvas) {
        if (hexCenters.isEmpty()) initMolecular(width, height)

        val gridC = themed("#00E5C8", "#059669", "#FBBF24")
        val nodeC = themed("#3CE07A", "#16A34A", "#FDE68A")
        val size = hexSize
        // Wrapping the drift at one lattice period hides the jump back, since the shifted grid
        // looks the same. For example, at phase 100, 550 mod 506.25 = 43.75.
        val driftX = (phase * 5.5f) % hexPeriodX
        val driftY = (phase * 3.2f) % hexPeriodY

        strokePaint.strokeWidth = dp(1.0f)

        for (ci in hexCenters.indices) {
            val (cx0, cy0) = hexCenters[ci]
            val cx = cx0 + driftX
            val cy = cy0 + driftY
            // Skips hexagons whose center lies more than two sizes outside the view.
            if (cx < -size * 2 || cx > width + size * 2) continue
            if (cy < -size * 2 || cy > height + size * 2) continue

            // The wave travels diagonally because it depends on cx + cy; stroke alpha ranges over
            // 26..60 in light mode and 34..68 in dark mode.
            val wave = 0.5f + 0.5f * sin(phase * 0.55f - (cx + cy) * 0.0045f)
            strokePaint.color = withAlpha(gridC, (if (lightMode) 26 else 34) + (34 * wave).toInt())
            path.reset()
            // Seven points, 0..6, bring the outline back to its first vertex instead of calling
            // close().
            for (i in 0..6) {
                val ang = Math.PI / 3.0 * i
                val px = cx + size * cos(ang).toFloat()
                val py = cy + size * sin(ang).toFloat()
                if (i == 0) path.moveTo(px, py) else path.lineTo(px, py)
            }
            canvas.drawPath(path, strokePaint)

            // Every hexagon draws its own six vertex dots. Where neighbouring hexagons share a
            // corner, the dots stack, each with its own brightness.
            for (k in 0 until 6) {
                val ang = Math.PI / 3.0 * k
                val px = cx + size * cos(ang).toFloat()
                val py = cy + size * sin(ang).toFloat()
                // Skips vertex dots more than 10 px outside the view.
                if (px < -10 || px > width + 10 || py < -10 || py > height + 10) continue
                // The per-vertex twinkle in [0, 1] is scaled by the wave into [0.55, 1], so
                // brightness stays within [0, 1].
                val brightness = (0.5f + 0.5f * sin(phase * 0.9f + (ci * 6 + k) * 0.61f)) *
                        (0.45f * wave + 0.55f)
                // For one hexagon, ci·7 + k over k = 0..5 is six consecutive integers, so at most
                // one vertex per hexagon is divisible by 11 and highlighted. That happens for 6 of
                // every 11 residues of ci.
                val highlight = (ci * 7 + k) % 11 == 0
                if (highlight) {
                    val br = dp(10f)
                    glowPaint.shader = RadialGradient(
                        px, py, br,
                        intArrayOf(withAlpha(nodeC, (brightness * 150).toInt() + 40), withAlpha(nodeC, 0)),
                        null,
                        Shader.TileMode.CLAMP
                    )
                    canvas.drawCircle(px, py, br, glowPaint)
                    glowPaint.shader = null
                }
                // Dot alpha ranges over 44..184, with larger dots at highlighted vertices.
                paint.color = withAlpha(nodeC, (brightness * 140).toInt() + 44)
                canvas.drawCircle(px, py, dp(if (highlight) 2.8f else 1.7f), paint)
            }
        }
    }

    // ===== DNA =====

    private fun initDna(w: Int, h: Int) {
        dnaSparkleX.clear(); dnaSparkleY.clear(); dnaSparkleSeed.clear()
        // A fixed seed keeps the 26 sparkles in the same places on every rebuild at the same size.
        val rnd = Random(7)
        repeat(26) {
            dnaSparkleX.add(w * rnd.nextFloat())
            dnaSparkleY.add(h * rnd.nextFloat())
            dnaSparkleSeed.add(rnd.nextFloat() * 6.28f)
        }
    }

    private fun drawDna(canvas: Canvas) {
        if (dnaSparkleX.isEmpty()) initDna(width, height)

        val c1 = themed("#3CE07A", "#16A34A", "#FBBF24")
        val c2 = themed("#00CFFF", "#0284C7", "#FDE68A")

        for (i in dnaSparkleX.indices) {
            // Sparkle alpha twinkles between 30 and 100.
            val sp = 0.5f + 0.5f * sin(phase * 0.8f + dnaSparkleSeed[i])
            paint.color = withAlpha(c1, (30 + 70 * sp).toInt())
            canvas.drawCircle(dnaSparkleX[i], dnaSparkleY[i], dp(1.3f), paint)
        }

        val mid = width * 0.5f
        val amp = width * 0.24f
        val marginY = height * 0.04f
        val rows = 34
        // For h = 2340, marginY is 93.6 and rowH = (2340 − 187.2)/33 ≈ 65.2, so the first and last
        // rows sit exactly on the margins.
        val rowH = (height - 2 * marginY) / (rows - 1)
        val helixRotation = phase * 0.5f

        for (i in 0 until rows) {
            val y = marginY + i * rowH
            // Neighbouring rows differ by 0.42 rad, so the 34 rows span about 13.9 rad, which is
            // roughly 2.2 turns, and the whole helix rotates at 0.5 rad per phase unit.
            val angle = helixRotation + i * 0.42f
            val ax = mid + amp * sin(angle)
            // sin(angle + π) = −sin(angle), so the second strand mirrors the first about the
            // center line.
            val bx = mid + amp * sin(angle + PI.toFloat())
            // cos(angle) serves as the front-to-back depth of a point on a circle, and the two
            // strands always sit on opposite sides.
            val depth1 = cos(angle)
            val depth2 = -depth1

            // поперечина комплементарных пар раз на кілька рядків
            if (i % 3 == 0) {
                strokePaint.shader = null
                strokePaint.strokeWidth = dp(1.1f)
                strokePaint.color = withAlpha(blend(c1, c2, 0.5f), if (lightMode) 50 else 66)
                canvas.drawLine(ax, y, bx, y, strokePaint)
            }

            // глибина: задній рендериться першим
            if (depth1 < depth2) {
                // When the depths are equal (cos = 0) the else branch runs, and either drawing
                // order gives the same picture.
                drawDnaBead(y, canvas, ax, depth1, c1)
                drawDnaBead(y, canvas, bx, depth2, c2)
            } else {
                drawDnaBead(y, canvas, bx, depth2, c2)
                drawDnaBead(y, canvas, ax, depth1, c1)
            }
        }
    }

    private fun drawDnaBead(y: Float, canvas: Canvas, x: Float, depth: Float, color: Int) {
        // Maps depth −1..1 to t = 0..1. The radius grows from 1.8 to 4 dp and alpha from 60 to
        // 230, and only beads with t > 0.72 (depth > 0.44) get a glow three radii wide at half
        // alpha.
        val t = (depth + 1f) / 2f
        val r = dp(1.8f) + dp(2.2f) * t
        val alpha = (60 + 170 * t).toInt()
        if (t > 0.72f) {
            glowPaint.shader = RadialGradient(
                x, y, r * 3f,
                intArrayOf(withAlpha(color, alpha / 2), withAlpha(color, 0)),
                null,
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(x, y, r * 3f, glowPaint)
            glowPaint.shader = null
        }
        paint.color = withAlpha(color, if (lightMode) (alpha * 0.8f).toInt() else alpha)
        canvas.drawCircle(x, y, r, paint)
    }

    // ===== Space =====

    private fun initSpace(w: Int, h: Int) {
        stars.clear()
        val rnd = Random(21)
        // 96 stars with a fixed seed. it % 3 gives 32 stars per layer, and about 14% are gold.
        // Radii fall in [0.6, 2.2) dp.
        repeat(96) {
            stars.add(
                Star(
                    x = w * rnd.nextFloat(),
                    y = h * rnd.nextFloat(),
                    r = dp(0.6f) + rnd.nextFloat() * dp(1.6f),
                    seed = rnd.nextFloat() * 6.28f,
                    layer = it % 3,
                    gold = rnd.nextFloat() < 0.14f
                )
            )
        }
    }

    private fun drawSpace(canvas: Canvas) {
        if (stars.isEmpty()) initSpace(width, height)

        val starC = themed("#DCEBFF", "#334155", "#FDE68A")
        val goldC = themed("#FFD9A0", "#B45309", "#FBBF24")
        val neb1 = themed("#233D7A", "#93C5FD", "#78350F")
        val neb2 = themed("#4A1D6E", "#DDD6FE", "#92400E")

        // туманності
        val cx1 = width * (0.3f + sin(phase * 0.05f) * 0.06f)
        val cy1 = height * (0.28f + cos(phase * 0.04f) * 0.04f)
        // Two large nebula glows drift slowly because of the small phase factors. They are drawn
        // before the stars so the stars sit on top.
        glowPaint.shader = RadialGradient(
            cx1, cy1, width * 0.55f,
            intArrayOf(withAlpha(neb1, if (lightMode) 26 else 40), withAlpha(neb1, 0)),
            null,
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(cx1, cy1, width * 0.55f, glowPaint)

        val cx2 = width * (0.74f - sin(phase * 0.045f) * 0.05f)
        val cy2 = height * (0.68f + sin(phase * 0.035f) * 0.05f)
        glowPaint.shader = RadialGradient(
            cx2, cy2, width * 0.5f,
            intArrayOf(withAlpha(neb2, if (lightMode) 22 else 34), withAlpha(neb2, 0)),
            null,
            Shader.TileMode.CLAMP
        )
        canvas.drawCircle(cx2, cy2, width * 0.5f, glowPaint)
        glowPaint.shader = null

        // зірки з паралаксом
        for (s in stars) {
            // Layers 0, 1 and 2 move at 1.2, 2.6 and 4.0 px per phase unit, so the nearer layers
            // scroll faster.
            val speed = 1.2f + s.layer * 1.4f
            // Wraps x horizontally; for example, width 1080, s.x = 1000, layer 2 and phase 50 give
            // 1200 mod 1080 = 120. Kotlin's % keeps the dividend's sign, and the branch moves any
            // negative result back into range.
            val x = ((s.x + phase * speed) % width).let { if (it < 0) it + width else it }
            // Twinkle ranges over 0.1..1.0, and nearer layers twinkle faster.
            val tw = 0.55f + 0.45f * sin(phase * (0.6f + s.layer * 0.25f) + s.seed)
            val col = if (s.gold) goldC else starC
            val alpha = (tw * (if (lightMode) 170f else 220f)).toInt()
            paint.color = withAlpha(col, alpha)
            canvas.drawCircle(x, s.y, s.r, paint)

            // 4-променеві зірки для ближнього шару
            if (s.layer == 2 && s.r > dp(1.6f)) {
                glowPaint.shader = RadialGradient(
                    x, s.y, s.r * 5f,
                    intArrayOf(withAlpha(col, alpha / 2), withAlpha(col, 0)),
                    null,
                    Shader.TileMode.CLAMP
                )
                canvas.drawCircle(x, s.y, s.r * 5f, glowPaint)
                glowPaint.shader = null

                strokePaint.color = withAlpha(col, (alpha * 0.60f).toInt())
                strokePaint.strokeWidth = dp(0.8f)
                // The rays grow and shrink with the twinkle.
                val len = s.r * 4f * tw
                canvas.drawLine(x - len, s.y, x + len, s.y, strokePaint)
                canvas.drawLine(x, s.y - len, x, s.y + len, strokePaint)
            }
        }

        // спадна зірка раз на кілька секунд
        val cyc = 9f
        // Time is split into cycles of 9 phase units, about 562 frames each. The cycle index n
        // seeds prand, so every cycle has its own repeatable start point, and a meteor shows only
        // during the first 1.1 units.
        val n = floor(phase / cyc).toInt()
        val localT = phase % cyc
        if (localT < 1.1f) {
            val u = localT / 1.1f
            // The start point falls in the left 80% of the width and the top 35% of the height.
            val sx = prand(n * 3 + 1) * width * 0.8f
            val sy = prand(n * 3 + 2) * height * 0.35f
            // Over one pass the head moves 32% of the width to the right and 0.55 times that
            // distance down.
            val ex = sx + width * 0.32f * u
            val ey = sy + (width * 0.32f) * 0.55f * u
            // sin(uπ) rises from 0 to 1 and falls back, so the meteor fades in and out.
            val fade = sin(u * PI).toFloat().coerceIn(0f, 1f)

            // The tail is a fixed 52 dp behind the head on the same 0.55 slope, and the gradient
            // runs from transparent at the tail to bright at the head.
            strokePaint.shader = LinearGradient(
                ex - dp(52f), ey - dp(52f) * 0.55f,
                ex, ey,
                withAlpha(starC, 0),
                withAlpha(starC, (fade * (if (lightMode) 160f else 220f)).toInt()),
                Shader.TileMode.CLAMP
            )
            strokePaint.strokeWidth = dp(1.6f)
            canvas.drawLine(ex - dp(52f), ey - dp(52f) * 0.55f, ex, ey, strokePaint)
            strokePaint.shader = null

            paint.color = withAlpha(starC, (fade * 255).toInt())
            canvas.drawCircle(ex, ey, dp(1.8f), paint)
        }
    }

    /**
     * Deterministic: the same i always gives the same value, namely the fractional part of a
     * scaled sine, in [0, 1). Meteors and particles use it to get stable pseudo-random values
     * without stored state.
     */
    private fun prand(i: Int): Float {
        val v = (sin(i * 12.9898f) * 43758.5453f)
        return v - floor(v)
    }

    /**
     * Interpolates each RGB channel linearly with t clamped to [0, 1], drops alpha and returns an
     * opaque color. toInt truncates, so halfway between 0 and 255 gives 127.
     */
    private fun blend(a: Int, b: Int, t: Float): Int {
        val k = t.coerceIn(0f, 1f)
        val r = (Color.red(a) + (Color.red(b) - Color.red(a)) * k).toInt()
        val g = (Color.green(a) + (Color.green(b) - Color.green(a)) * k).toInt()
        val b2 = (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * k).toInt()
        return Color.rgb(r, g, b2)
    }

    // ===== Orbs =====

    private fun drawOrbs(canvas: Canvas) {
        data class Orb(
            val size: Float,
            val cx: Float,
            val cy: Float,
            val dur: Float,
            val delay: Float
        )

        val w = width.toFloat(); val h = height.toFloat()
        // Layout is scaled from a 390-wide reference. At width 1080, s ≈ 2.77, and the first orb
        // is about 1938 px across.
        val s = w / 390f
        val orbCols = orbColors()

        // size is a diameter (r = size/2). Orb positions are anchored to corners and edges of the
        // view through w and h.
        val orbs = arrayOf(
            Orb(700 * s, 150 * s, 170 * s, 14f, 0f),
            Orb(500 * s, w - 70 * s, 350 * s, 11f, 2f),
            Orb(420 * s, w * 0.35f + 210 * s, h - 210 * s, 17f, 5f),
            Orb(280 * s, w - 220 * s, 200 * s, 9f, 1f)
        )

        orbs.forEachIndexed { i, orb ->
            val t = (phase + orb.delay) * (2 * PI / orb.dur).toFloat()
            val ox = orb.cx + 46 * s * sin(t)
            val oy = orb.cy + 56 * s * cos(t * 0.8f)
            // The orb breathes by ±6% in radius.
            val scale = 1f + 0.06f * sin(t * 0.7f)
            val r = orb.size / 2f * scale

            // Every theme in orbColors yields exactly four colors, one for each orb index.
            val c = orbCols[i]
            // The gradient stays at full color out to 25% of the radius and is transparent from
            // 65% outward, so the outer part of the circle adds nothing visible.
            glowPaint.shader = RadialGradient(
                ox, oy,
                r,
                intArrayOf(c, c, withAlpha(c, 0)),
                floatArrayOf(0f, 0.25f, 0.65f),
                Shader.TileMode.CLAMP
            )
            canvas.drawCircle(ox, oy, r, glowPaint)
            glowPaint.shader = null
        }
    }

    /**
     * Each entry combines a hex color with a fixed opacity; for example, 0.38 becomes alpha 96
     * through orbColor.
     */
    private fun orbColors(): IntArray = when (theme) {
        "polnoc" -> intArrayOf(
            orbColor("#00C878", 0.38f),
            orbColor("#2E8EE8", 0.30f),
            orbColor("#7846F0", 0.20f),
            orbColor("#F0A84A", 0.16f)
        )
        "zem" -> intArrayOf(
            orbColor("#E86A24", 0.28f),
            orbColor("#F0A82A", 0.22f),
            orbColor("#8AA84A", 0.16f),
            orbColor("#C45A28", 0.14f)
        )
        "more" -> intArrayOf(
            orbColor("#1E8ED8", 0.30f),
            orbColor("#38B8C8", 0.24f),
            orbColor("#F08A50", 0.18f),
            orbColor("#2E7EA8", 0.14f)
        )
        "rose" -> intArrayOf(
            orbColor("#E53A76", 0.40f),
            orbColor("#FF7196", 0.30f),
            orbColor("#A8124C", 0.28f),
            orbColor("#FF8A65", 0.16f)
        )
        "sapphire_platinum" -> intArrayOf(
            orbColor("#3868D8", 0.40f),
            orbColor("#B8C4D8", 0.18f),
            orbColor("#24469C", 0.28f),
            orbColor("#7899EA", 0.18f)
        )
        "obsidian" -> intArrayOf(
            orbColor("#E8A83A", 0.36f),
            orbColor("#FFD97A", 0.24f),
            orbColor("#8A5A14", 0.22f),
            orbColor("#5878C8", 0.12f)
        )
        "velvet_wine" -> intArrayOf(
            orbColor("#BE0040", 0.42f),
            orbColor("#C0A090", 0.20f),
            orbColor("#780029", 0.30f),
            orbColor("#E05882", 0.18f)
        )
        "emerald_dusk" -> intArrayOf(
            orbColor("#10A880", 0.40f),
            orbColor("#D4AF7A", 0.18f),
            orbColor("#087359", 0.28f),
            orbColor("#53D7B4", 0.18f)
        )
        "liquid_gold" -> intArrayOf(
            orbColor("#F0B73E", 0.42f),
            orbColor("#FFE29A", 0.24f),
            orbColor("#B86F08", 0.30f),
            orbColor("#FFF0B5", 0.16f)
        )
        "dusk_rose" -> intArrayOf(
            orbColor("#C85080", 0.40f),
            orbColor("#E8C8A8", 0.18f),
            orbColor("#8D345B", 0.28f),
            orbColor("#EB8CB0", 0.18f)
        )
        "amethyst_gold" -> intArrayOf(
            orbColor("#8040C8", 0.40f),
            orbColor("#D4AF7A", 0.20f),
            orbColor("#542087", 0.28f),
            orbColor("#B879EE", 0.18f)
        )
        else -> intArrayOf(
            orbColor("#2AB878", 0.30f),
            orbColor("#48A0E0", 0.22f),
            orbColor("#E8A83A", 0.18f),
            orbColor("#4E8B68", 0.14f)
        )
    }

    /**
     * alphaF·255 is truncated, so 0.14 gives 35.
     */
    private fun orbColor(hex: String, alphaF: Float): Int =
        withAlpha(Color.parseColor(hex), (alphaF * 255).toInt())

    // ===== Particles =====

    private fun drawParticles(canvas: Canvas) {
        val c1 = themed("#FFB347", "#D97706", "#FBBF24")
        val c2 = themed("#B14AED", "#7C3AED", "#B45309")

        // Draws 12 rows of 24 particles, 288 circles per frame. Every position and size comes from
        // prand on the particle's index, so nothing is stored between frames.
        repeat(12) { i ->
            val t = i / (12f - 1f)
            val yBase = height * (0.88f - 0.62f * t)
            val amp = height * (0.05f - 0.024f * t)
            val col = blend(c1, c2, t)

            repeat(24) { p ->
                val ps = i * 131 + p
                val spread = width / 24f
                val xr = (prand(ps) - 0.5f) * spread * 0.9f
                // Particles are evenly spaced from 0 to width by p/23, each jittered by up to ±45%
                // of one width/24 spacing.
                val x = width * (p / 23f) + xr

                val sp = prand(ps + 1) * 6.28f
                val wave = 0.7f + prand(ps + 2) * 0.6f

                val tx = (p / 23f)
                // A slow wave of about 1.7 cycles across the width is combined with a finer one
                // that moves the opposite way in time.
                val y = yBase +
                        amp * wave * sin(((tx * PI * 3.4f) + phase * 0.14f + sp + i * 0.65f).toFloat()) +
                        amp * 0.45f * sin(((tx * PI * 6.8f) - phase * 0.09f + sp * 1.7f).toFloat())

                val tw = 0.72f + 0.28f * sin(phase * 0.35f + sp * 2.3f)
                // The radius shrinks from 2.7 dp on the bottom row to 1.2 dp on the top row, then
                // varies per particle by a factor in [0.8, 1.3).
                val r = dp(2.7f - 1.5f * t) * (0.8f + prand(ps + 3) * 0.5f)
                // Twinkle in [0.44, 1] is combined with a fade that leaves the top row at 45% of
                // the bottom row's opacity.
                val alphaF = tw * (1f - 0.55f * t)
                val alpha = (alphaF * (if (lightMode) 150f else 190f)).toInt()
                paint.color = withAlpha(col, alpha)
                canvas.drawCircle(x, y, r, paint)
            }
        }
    }
}
