package app.camera;

/**
 * 申请状态
 */
 public enum AssignState {
      /**
       * Declared in the order a request moves through, from unassigned to assigned.
       */
      UNASSIGNED,			//准备申请
     ASSIGNING,			//正在申请
     ASSIGNED;			//申请完成
};
