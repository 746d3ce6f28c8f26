public class GameClock {
    public int state;
    int hour;
    int minute;
    int targetHour;
    int targetMinute;
    int dayCount;
    int repeatCount;
    int status;
    public GameClock() {
    }

    /**
     * State 0 loads the start time, state 1 moves it on by one minute, and state 2 skips the move.
     * The hour is kept in 24-hour form, but shownTime receives the 12-hour form.
     */
    public int advance(int curHour, int curMinute, int endHour, int endMinute, int endDay, int[] shownTime, int repeat) {
      if(this.state == 0){
        this.hour = 0;
        this.minute = 0;
        this.dayCount = 0;
        this.hour = curHour;
        this.minute = curMinute;
        this.targetHour = endHour;
        this.targetMinute = endMinute;
        this.state = 1;
        if (-1 < this.hour && this.hour < 12) {
          this.status = 0;
        } else {
          this.status = 1;
        }

        if (12 < this.hour && this.hour < 24) {
          this.hour -= 12;
        }

        shownTime[0] = this.hour;
        shownTime[1] = this.minute;
        // Restores the 24-hour hour after the 12-hour copy is written, for example 15 to 3 and
        // back to 15.
        if (this.status == 1 && this.hour != 12) {
          this.hour += 12;
        }
      }else if(this.state == 1){
        if (this.minute < 59) {
          ++this.minute;
        } else {
          this.minute = 0;
          if (this.hour < 23) {
            ++this.hour;
          } else {
           this.hour = 0;
          }
        }
        // A wrap past 23:59 to 0:00 counts as a new day for the endDay check.
        if(this.hour==0 && this.minute==0){
          ++dayCount;
        }
        if (-1 < this.hour && this.hour < 12) {
          this.status = 0;
        } else {
          this.status = 1;
        }

        if (12 < this.hour && this.hour < 24) {
          this.hour -= 12;
        }

        shownTime[0] = this.hour;
        shownTime[1] = this.minute;
        if (this.status == 1 && this.hour != 12) {
          this.hour += 12;
        }

        if (this.hour == 9 && this.minute == 30) {
          this.status=4;
        }
        if (dayCount==endDay && this.hour>=endHour && this.minute>=endMinute) {
          this.status=3;
        }
      }
      // The clock moves only once every repeat+1 calls. With repeat=2, two calls skip and the
      // third advances.
      if (repeat==repeatCount) {
  			this.state=1;
  			repeatCount=0;
 			} else {
  		  ++repeatCount;
 		   	this.state=2;
 		}
      // Reaching the end time resets to state 0, so the next call starts over from its arguments,
      // with the day count back at 0.
      if(this.status == 3){
        this.state = 0;
      }
      return this.status;
    }
}
