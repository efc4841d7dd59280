/*
 * Exercises OperateConfigStore's per-id records on the Robolectric application. saveConfig returns
 * true only when the config differs from the one kept. Show counts and show periods build up per
 * id, and an id never used reads as zero. Saving a different config resets that id's count and
 * drops its periods.
 */
package operate.config

import com.zm.module.walk.data.OperateConfig
import com.zm.module.walk.data.OperateConfigPeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import testing.AppTestRunner

@RunWith(AppTestRunner::class)
class OperateConfigStoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun savesConfigsCountsShowsAndForgetsThemWhenTheConfigChanges() {
        assertTrue(OperateConfigStore.saveConfig(7, OperateConfig(1), app))
        assertFalse(OperateConfigStore.saveConfig(7, OperateConfig(1), app))
        assertEquals(OperateConfig(1), OperateConfigStore.getOperateConfig(7, app))
        OperateConfigStore.incrementShowCount(7, app)
        OperateConfigStore.incrementShowCount(7, app)
        OperateConfigStore.addShowPeriod(7, OperateConfigPeriod(1000, 2000), app)
        assertEquals(2, OperateConfigStore.getShowCount(7, app))
        assertEquals(listOf(OperateConfigPeriod(1000, 2000)), OperateConfigStore.getShowPeriods(7, app))
        assertEquals(0, OperateConfigStore.getShowCount(8, app))

        // Config 2 replaces config 1, so the two shows and the 1000–2000 period recorded above are
        // cleared: the count reads 0 and the periods null.
        assertTrue(OperateConfigStore.saveConfig(7, OperateConfig(2), app))
        assertEquals(OperateConfig(2), OperateConfigStore.getOperateConfig(7, app))
        assertEquals(0, OperateConfigStore.getShowCount(7, app))
        assertNull(OperateConfigStore.getShowPeriods(7, app))
    }
}
