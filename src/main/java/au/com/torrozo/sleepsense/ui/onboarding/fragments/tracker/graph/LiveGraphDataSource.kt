package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.graph

import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.LiveTrackerGraph

class LiveGraphDataSource(private val title: String, private var pointCount: Int) {

    private val pointsSubject: io.reactivex.h.b_2<List<Float>> = io.reactivex.h.b_2.i()
    /**
     * Starts with 31 entries (0..30 inclusive), all 0.5. addPoint keeps this size fixed.
     */
    private var points: ArrayList<Float> = ArrayList((0..30).map { 0.5f })
    private var subscription: io.reactivex.b.b_2? = null

    // Drops the oldest point and inserts the new one just before the last entry
    fun addPoint(point: Float) {
        points.removeAt(0)
        // After removal the size is 30, so the insert goes at index 29. Example: [a, b, c, last]
        // becomes [b, c, new, last].
        points.add(points.size - 1, point)

        pointsSubject.b_(points)
    }

    fun subscribe(graph: LiveTrackerGraph?) {
        // Clears any earlier subscription so only the newest graph gets updates.
        unsubscribe()
        if (graph != null) {
            subscription = pointsSubject
                .a(io.reactivex.a.b.a_2.a())
                .b(object : io.reactivex.c.d<Any> {
                    fun updatePoints(list: List<Float>) {
                        // The graph gets a copy, because the emitted list is the same one addPoint
                        // keeps changing.
                        graph.setPointsList(ArrayList(list))
                    }

                    override fun a(t: Any) {
                        val points: List<Float> = t as List<Float>
                        updatePoints(points)
                    }
                })
        }
    }

    fun unsubscribe() {
        subscription?.a()
    }
}
