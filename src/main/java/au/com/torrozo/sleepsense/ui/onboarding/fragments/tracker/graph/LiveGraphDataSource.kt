/*
 * Feeds a live tracker graph from a sliding window of values. addPoint shifts a fixed 31-entry
 * list and publishes it, and subscribe attaches one graph that receives each update on the Android
 * main thread. A graph sees only values published after it subscribes.
 */
package au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.graph

import au.com.torrozo.sleepsense.ui.onboarding.fragments.tracker.LiveTrackerGraph

class LiveGraphDataSource(private val title: String, private var pointCount: Int) {

    private val pointsSubject: io.reactivex.processors.PublishProcessor<List<Float>> = io.reactivex.processors.PublishProcessor.create()
    private var points: ArrayList<Float> = ArrayList((0..30).map { 0.5f })
    private var subscription: io.reactivex.disposables.Disposable? = null

    // Drops the oldest point and inserts the new one just before the last entry
    fun addPoint(point: Float) {
        points.removeAt(0)
        // Example: from 31 entries, removing index 0 leaves 30, and the new point goes in at index
        // 29. The size stays 31, and the final entry keeps its initial 0.5.
        points.add(points.size - 1, point)

        pointsSubject.onNext(points)
    }

    fun subscribe(graph: LiveTrackerGraph?) {
        // Dropping any earlier subscription first means at most one graph is fed at a time.
        unsubscribe()
        if (graph != null) {
            subscription = pointsSubject
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.functions.Consumer<Any> {
                    fun updatePoints(list: List<Float>) {
                        // A copy is handed over because every later addPoint changes this same
                        // list object.
                        graph.setPointsList(ArrayList(list))
                    }

                    override fun accept(t: Any) {
                        val points: List<Float> = t as List<Float>
                        updatePoints(points)
                    }
                })
        }
    }

    fun unsubscribe() {
        subscription?.dispose()
    }
}
