/*
 * Checks the client from getHttp against the test server, whose replies wrap results as
 * {error_code, error_message, data}. An asynchronous post hands its entity to then on the main
 * thread. An error envelope surfaces through getErrorCode, getErrorMessage and the entity alike.
 * An unreachable host reaches catch, or returns null when synchronous. Callbacks fire only while
 * AppDriver.runUntil pumps the main looper.
 */
package configs

import android.os.Looper
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import data.UserInfoEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import server.CommonRoutes
import testing.AppDriver
import testing.AppTestRunner

/** The HTTP client of getHttp() against the stand-in server, over its envelope {error_code, error_message, data}. */
@RunWith(AppTestRunner::class)
class HttpTest {
    /**
     * Clears the server's users so tokens and ids from one test cannot leak into the next.
     */
    @Before
    fun reset() = CommonRoutes.reset()

    @Test
    fun postReachesServerAndThenRunsOnMainThreadWithEntity() {
        var user: UserInfoEntity? = null
        var onMain = false
        getHttp(Kue.kue).post {
            url = "common/login/temp"
            data = mapOf("udi" to "udi-http-1")
            then {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                user = it.get<UserInfoEntity>()
            }
        }
        assertTrue(AppDriver.runUntil(10) { user != null })
        assertTrue(onMain)
        // The server keeps each created user under its token, which ties the reply back to the udi
        // sent.
        val kept = CommonRoutes.users[user!!.token]!!
        assertEquals("udi-http-1", kept.udi)
        assertEquals(kept.id, user!!.id)
        assertEquals(0, user!!.errorCode)
    }

    @Test
    fun errorEnvelopeReachesErrorCodeAndMessage() {
        // synch = true makes post return the response instead of calling then; without a login the
        // server answers 401.
        val resp = Kue.kue.getHttp().post { url = "common/user"; synch = true }!!
        assertEquals(401, getErrorCode(resp))
        assertEquals("请先登录", getErrorMessage(resp))
        val entity = resp.get<UserInfoEntity>()
        assertEquals(401, entity.errorCode)
        assertEquals("请先登录", entity.errorMessage)
    }

    @Test
    fun deadServerRunsCatch() {
        // Assumes nothing listens on loopback port 1, so the connection fails.
        val dead = "http://127.0.0.1:1/"
        var caught: Throwable? = null
        var answered: HttpResponse? = null
        var onMain = false
        getHttp(Kue.kue).post {
            baseURL = dead
            url = "common/user"
            then { answered = it }
            catch {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                caught = it
            }
        }
        assertTrue(AppDriver.runUntil(10) { caught != null })
        assertTrue(onMain)
        assertNull(answered)
        // A failed synchronous post yields null rather than throwing.
        assertNull(getHttp(Kue.kue).post { baseURL = dead; url = "common/user"; synch = true })
    }
}
