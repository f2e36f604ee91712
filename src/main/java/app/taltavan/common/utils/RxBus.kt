/*
 * One shared PublishSubject: an event reaches only the observers subscribed when it is sent, and
 * nothing is replayed.
 */
package app.taltavan.common.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RxBus @Inject constructor() {
    private val bus = PublishSubject.create<Any>()

    fun send(event: Any) = bus.onNext(event)

    fun toObservable(): Observable<Any> = bus
}
