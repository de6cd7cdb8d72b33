package live.bunch.bunchsdk

import live.bunch.bunchsdk.models.DisplayName
import live.bunch.bunchsdk.tools.ListenerSubject
import live.bunch.bunchsdk.tools.toSingle
import org.junit.Assert.assertEquals
import org.junit.Test

class DataLayerRulesTest {
    @Test
    fun toSingleDeliversOnceAndLetsGoOfAValueSentWhileSubscribing() {
        val subject = ListenerSubject(1)
        val heard = mutableListOf<Int>()
        (subject::addListener).toSingle().invoke { heard += it }
        subject.emit(2)
        assertEquals(listOf(1), heard)
        assertEquals(0, subject.listenerCount)
    }

    @Test
    fun initialsUseTheTrimmedName() {
        assertEquals("AD", DisplayName(" ada ").initials)
        assertEquals("AB", DisplayName("ada  byron").initials)
    }
}
